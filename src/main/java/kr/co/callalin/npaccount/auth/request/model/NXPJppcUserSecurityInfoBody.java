/*
 * Holds a provider code and user ID given at construction and emits them as the user security body
 * each time it is asked.
 */
package kr.co.callalin.npaccount.auth.request.model;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 *
 * Toy Auth API Request 전송시 필요로 하는 body 인자를 관리하는 class
 *
 */
public class NXPJppcUserSecurityInfoBody implements UserSecurityInfoOptionalBodyInterface {
    private int providerCode;
    private String userId;
    public NXPJppcUserSecurityInfoBody(int providerCode, String userId) {
        this.providerCode = providerCode;
        this.userId = userId;
    }

    @NonNull
    @Override
    public HashMap<String, Object> getUserSecurityInfoBody() {
        HashMap<String, Object> body = new HashMap<>();
        // The provider code is sent as a String, so 5 becomes "5", whereas
        // NXPKrpcUserSecurityInfoBody puts memType in as an int.
        body.put("memType", String.valueOf(providerCode));
        body.put("userID", userId);

        return body;
    }
}
