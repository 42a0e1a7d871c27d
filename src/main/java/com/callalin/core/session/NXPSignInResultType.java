/*
 * Three sign-in outcomes, each with a fixed int code; valueOf(int) scans values() in order and
 * returns the first match, or null for a code such as 3 that none of them carries.
 */
package com.callalin.core.session;

import androidx.annotation.Nullable;

/**
 * 사용자 로그인 결과 이벤트 타입에 대한 enum
 */
public enum NXPSignInResultType {
    Login(0),
    Linked(1),
    Changed(2);

    private NXPSignInResultType(int value) {
        this.value = value;
    }

    public final int value;

    @Nullable public static NXPSignInResultType valueOf(int value) {
        for (NXPSignInResultType type : NXPSignInResultType.values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}
