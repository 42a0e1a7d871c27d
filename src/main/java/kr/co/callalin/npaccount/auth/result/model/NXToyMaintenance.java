package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One maintenance notice of the enterToy response.
 */
public class NXToyMaintenance extends NXClassInfo {
}
