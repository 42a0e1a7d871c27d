/*
 * Hands the launching intent's data URI to the workflow handler, then finishes within onCreate, so
 * the activity closes as soon as it starts.
 */
package com.amazon.identity.auth.device.authorization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.amazon.identity.auth.device.workflow.WorkflowHandler;
import com.amazon.identity.auth.map.device.utils.AuthLog;

@SuppressLint({"Registered"})
public class AuthorizationActivity
  extends Activity
{
  // The full class name serves as the log tag and is passed to handleUri.
  private static final String TAG = AuthorizationActivity.class.getName();
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    AuthLog.log(TAG, "onCreate");
    WorkflowHandler.handleUri(getIntent().getData(), this, TAG);
    AuthLog.log(TAG, "finish");
    finish();
  }
}
