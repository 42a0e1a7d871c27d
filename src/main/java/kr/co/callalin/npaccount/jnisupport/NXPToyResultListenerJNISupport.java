/*
 * Funnels results of many request types through one bridge object into a single native OnResult
 * entry point. Every onResult overload delegates to processResult, which serializes the result to
 * JSON and passes it along with the native pointer and the resultType fixed at construction.
 * Native code therefore gets one integer tag plus one JSON string for every kind of result. Four
 * result types are serialized with a shared, lazily built Gson that writes boxed Long values as
 * strings, and all others go through NXJsonUtil. As in the other bridges, isNeedFree makes
 * delivery one-shot and finalize releases a pointer that is still set.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.lang.reflect.Type;

import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;
import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.npaccount.auth.result.NXPToyAccountSettingsResult;
import kr.co.callalin.npaccount.auth.result.NXPToyIDFVResult;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.listener.NXPAccountSettingsListener;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.npaccount.listener.NXPEveRedDotListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPGetAdMessagePolicyListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.listener.NXPGetUrlCallSettingsListener;
import kr.co.callalin.npaccount.listener.NXPGetVisibleEvePlacementsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.listener.NXPPromotionDisplayListener;
import kr.co.callalin.npaccount.listener.NXPToyCreateMGTokenListener;
import kr.co.callalin.npaccount.listener.NXPToyIDFVListener;
import kr.co.callalin.npaccount.listener.NXPToyRestoreGuestDataListener;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceSettingsListener;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceStatusListener;
import kr.co.callalin.npaccount.promotion.result.NXPToyDisplayPromotionResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;
import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;

public class NXPToyResultListenerJNISupport implements
        NXPKakaoConnectionListener,
        NXPKakaoConnectionStatusListener,
        NXPKakaoUserInfoListener,
        NXPKakaoFriendsListener,
        NXPKakaoMessageSettingsListener,
        NXPCreateKakaoGuildChatListener,
        NXPPromotionDisplayListener,
        NXPGameMetaInfoListener,
        NXPEveListener,
        NXPEveRedDotListener,
        NXPGetAdMessagePolicyListener,
        NXPGetUrlCallSettingsListener,
        NXPToyIDFVListener,
        NXPCheckMaintenanceListener,
        NXPTrustedDeviceSettingsListener,
        NXPTrustedDeviceStatusListener,
        NXPToyCreateMGTokenListener,
        NXPToyRestoreGuestDataListener,
        NXPCommunityAlarmInfoListener,
        NXPGetVisibleEvePlacementsListener,
        NXPGetNgsmTokenListener,
        NXPAccountSettingsListener
{
    /**
     * Writes every boxed Long as a JSON string instead of a number. For example, the Long
     * 9007199254740993 becomes "9007199254740993", which keeps every digit, whereas a double-based
     * parser would round a value above 2^53.
     */
    private static class LongSerializer implements JsonSerializer<Long> {
        @Override
        public JsonElement serialize(final Long src, final Type type,
                                     final JsonSerializationContext jsonSerializationContext) {
            // String.valueOf gives the decimal digits, e.g. -42L becomes "-42". Wrapping them in a
            // string JsonPrimitive makes Gson emit them quoted.
            String key = String.valueOf(src);
            return new JsonPrimitive(key);
        }
    }

    /**
     * Built once by sharedDefaultGson and reused by all instances; it stays null until first
     * needed.
     */
    private static Gson defaultGson;

    private long nativePtr;
    /**
     * Passed unchanged with every result and never read otherwise in this class, so its meaning is
     * set by the caller and the native side.
     */
    private final int resultType;

    private boolean isNeedFree = false;
    public void setIsNeedFree(boolean bNeedFree) {
        isNeedFree = bNeedFree;
    }

    public NXPToyResultListenerJNISupport(long nativePtr, int resultType) {
        this.nativePtr = nativePtr;
        this.resultType = resultType;
    }

    /**
     * Shared by every onResult overload. Unlike the single-purpose bridges, it does not drop a
     * null result: null fails every instanceof test and is handed to NXJsonUtil.
     */
    private void processResult(NXToyResult result) {

        // not subscribed
        if (nativePtr == 0) {
            return;
        }

        // Starting from "{}" means a serialization exception still leaves valid JSON to send, so
        // native OnResult is called whenever the pointer is set.
        String json = "{}";
        try {
            // These four types use the shared Gson, which writes boxed Long fields as strings,
            // writes null fields out, and leaves HTML characters unescaped. A subclass of any of
            // them also matches instanceof and takes this path.
            if (result instanceof NXPKakaoConnectionResult ||
                result instanceof NXPKakaoUserInfoResult ||
                result instanceof NXPKakaoFriendsResult ||
                result instanceof NXToyMigrationResult) {
                Gson gson = sharedDefaultGson();
                json = gson.toJson(result);
            } else {
                json = NXJsonUtil.toJsonString(result);
            }
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        // The pointer is passed before the one-shot reset below. Reversing the two steps would
        // hand 0 to native code.
        OnResult(nativePtr, resultType, json);
        // it is called once
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    /**
     * Double-checked lazy creation: the unlocked check returns an already-built instance quickly,
     * and the second check inside the lock stops a thread that waited from building another. The
     * lock is NXJsonUtil.class, so it is shared with any code that synchronizes on that class.
     */
    public static Gson sharedDefaultGson() {
        if(defaultGson != null) return defaultGson;
        synchronized (NXJsonUtil.class) {
            if (defaultGson == null) {
                GsonBuilder gb = new GsonBuilder();
                gb.registerTypeAdapter(Long.class, new LongSerializer());
                gb.disableHtmlEscaping();
                gb.serializeNulls();
                defaultGson = gb.create();
            }
        }
        return defaultGson;
    }

    /**
     * Releases the native object only if the pointer is still set, meaning no one-shot delivery
     * has cleared it. super.finalize runs even if Finalize throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (0 != nativePtr) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Each overload below only delegates to processResult, so all result types share one pointer,
     * one resultType and one one-shot rule. With isNeedFree set, the first result of any type
     * detaches the bridge.
     */
    @Override
    public void onResult(NXPKakaoConnectionResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPKakaoConnectionStatusResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPKakaoUserInfoResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPKakaoFriendsResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPKakaoMessageSettingsResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPCreateKakaoGuildChatResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPToyDisplayPromotionResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPGameMetaInfoResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPEveResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPEveRedDotResult result) {
        processResult(result);
    }


    @Override
    public void onResult(NXPGetAdMessagePolicyResult result) {
        processResult(result);
    }


    @Override
    public void onResult(NXPGetUrlCallSettingsResult result) {
        processResult(result);
    }
    @Override
    public void onResult(NXPToyIDFVResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPCheckMaintenanceResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPTrustedDeviceSettingsResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPTrustedDeviceStatusResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXToyCreateMGTokenResult result) {
        processResult(result);
    }

    /**
     * NXToyMigrationResult is one of the four types serialized with the shared Gson.
     */
    @Override
    public void onResult(NXToyMigrationResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPCommunityAlarmInfoResult result) {
        processResult(result);
    }


    @Override
    public void onResult(NXPGetVisibleEvePlacementsResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPGetNgsmTokenResult result) {
        processResult(result);
    }

    @Override
    public void onResult(NXPToyAccountSettingsResult result) {
        processResult(result);
    }

    public static native void Finalize(long nativePtr);

    public static native void OnResult(long nativePtr, int resultType, String resultJson);
}
