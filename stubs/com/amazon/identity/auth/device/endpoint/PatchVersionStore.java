// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): what an endpoint's answer is read into.
package com.amazon.identity.auth.device.endpoint;

public class PatchVersionStore {
    protected int responseCode;
    protected String body;

    public PatchVersionStore(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }
}
