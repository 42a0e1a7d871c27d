/*
 * Process-wide holder that maps a login type to its OAuth provider and creates each provider at
 * most once. getProvider first turns the int login type into an OAuthProviderType, then returns a
 * cached provider or builds one and caches it. Only the Facebook and Google types produce a
 * provider; Naver and Apple are recognised but yield null.
 */
package kr.co.callalin.android.sns;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.facebook.NXPFacebookOAuth;
import kr.co.callalin.android.sns.google.NXPGoogleOAuth;

public final class NXPOAuthManager {

    /**
     * Cache keyed by the raw login type int; only getProvider fills it, and nothing clears it.
     */
    private Map<Integer, NXPOAuthProvider> nxpOAuthProvider = new HashMap<>();

    public static NXPOAuthManager getInstance() {
        // The holder class is loaded on the first call, so class-loading rules create the instance
        // lazily and once.
        return LazyHolder.INSTANCE;
    }

    private NXPOAuthManager() { }

    private static class LazyHolder {
        private static final NXPOAuthManager INSTANCE = new NXPOAuthManager();
    }

    @Nullable
    public NXPOAuthProvider getProvider(int loginType) {
        OAuthProviderType type = OAuthProviderType.getType(loginType);

        if (type == null) {
            // Unknown login types return null without touching the cache.
            return null;
        }

        if (nxpOAuthProvider.containsKey(loginType)) {
            return nxpOAuthProvider.get(loginType);
        }

        NXPOAuthProvider provider = null;
        switch (type) {
            case FACEBOOK:
                provider = new NXPFacebookOAuth(loginType);
                break;
            case GOOGLE:
                provider = new NXPGoogleOAuth(loginType);
                break;
        }

        // NAVER and APPLE fall through the switch with no provider, so nothing is cached and every
        // call for them returns null again.
        if (provider != null) {
            nxpOAuthProvider.put(loginType, provider);
        }


        return provider;
    }

    enum OAuthProviderType {
        FACEBOOK(NXToyLoginType.LoginTypeFaceBook.getValue()),
        GOOGLE(NXToyLoginType.LoginTypeGoogle.getValue()),
        NAVER(NXToyLoginType.LoginTypeNaver.getValue()),
        APPLE(NXToyLoginType.LoginTypeApple.getValue());

        private final int value;

        OAuthProviderType(int value) {
            this.value = value;
        }

        public static OAuthProviderType getType(int value) {
            // Scans in declaration order and returns the first constant whose value matches; null
            // means no match.
            for (OAuthProviderType type : OAuthProviderType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
