// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): marker of the library's listeners.
package com.amazon.identity.auth.device.listener;

public interface ApiListener {
}
