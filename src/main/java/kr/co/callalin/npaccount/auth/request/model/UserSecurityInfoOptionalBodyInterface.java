/*
 * Contract for objects that supply user security fields as a non-null request body map.
 */
package kr.co.callalin.npaccount.auth.request.model;

import androidx.annotation.NonNull;

import java.util.HashMap;

public interface UserSecurityInfoOptionalBodyInterface {
    @NonNull
    HashMap<String, Object> getUserSecurityInfoBody();
}
