/*
 * Receives either an AuthError through onError or an IInterface service through onSuccess.
 */
package com.amazon.identity.auth.device.authorization;

import android.os.IInterface;

import com.amazon.identity.auth.device.AuthError;

public abstract interface AuthorizeCallback
{
  public abstract void onError(AuthError error);
  
  public abstract void onSuccess(IInterface service);
}
