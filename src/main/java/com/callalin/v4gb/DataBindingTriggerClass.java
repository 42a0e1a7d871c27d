package com.callalin.v4gb;

import androidx.databinding.BindingBuildInfo;

/**
 * This class is a trigger to Data Binding's annotation processor.
 */
@BindingBuildInfo
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
