/*
 * Serializes a generic result to JSON and passes it with a result type fixed at construction to
 * native code through OnResult. For some result types, chosen by instanceof, numeric fields are
 * first rewritten as quoted strings, and friends results are serialized with a shared Gson
 * instance instead. A stored pointer gates every call and is passed to Finalize by the finalizer
 * while nonzero. One-shot mode (setIsNeedFree(true)) zeroes it after the first delivery.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPListenerJNISupport implements NPListener {
    private long nativePtr;
    private boolean isNeedFree = false;
    /**
     * Sent unchanged with every result so native code can tell which request the JSON belongs to.
     */
    private int resultType;

    public static native void OnResult(long ptr, int resultType, String result);
    public static native void Finalize(long ptr);

    public NXPListenerJNISupport(long ptr, int resultType) {
        nativePtr = ptr;
        this.resultType = resultType;
    }

    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0L)
                Finalize(nativePtr);
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onResult(NXToyResult result) {
        // Null results are dropped before the pointer check, so one-shot mode is not consumed.
        if ( result == null ) { return; }

        if(nativePtr == 0L) { return; }

        String resultString = "{}";

        try {
            resultString = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        // Only the first branch whose instanceof test matches runs, and each listed key has its
        // numeric value turned into a JSON string.
        if ( result instanceof ToyLoginResult ) {
            resultString = replaceNumberToString(resultString, "\"npSN\":");

        } else if ( result instanceof NXToyUserInfoResult ) {
            resultString = replaceNumberToString(resultString, "\"npsn\":");
            resultString = replaceNumberToString(resultString, "\"NexonSN\":");

        } else if ( result instanceof NXToyLeaderboardScoreResult ) {
            resultString = replaceNumberToString(resultString, "\"rank\":");
            resultString = replaceNumberToString(resultString, "\"rawScore\":");
            resultString = replaceNumberToString(resultString, "\"timestampMillis\":");

        } else if ( result instanceof NXToyNexonSNResult ) {
            resultString = replaceNumberToString(resultString, "\"nexonSN\":");

        } else if ( result instanceof NXToyFriendsResult ) {
            // This replaces the whole NXJsonUtil output, including the "{}" fallback, with the
            // shared Gson serialization.
            resultString = NXPToyResultListenerJNISupport.sharedDefaultGson().toJson(result);
        }

        OnResult(nativePtr, resultType, resultString);
        if(isNeedFree)
            nativePtr = 0L;
    }

    /**
     * Finds the first occurrence of key, which includes the closing quote and colon, and reads the
     * characters after it. An already quoted value, or one that starts with neither a digit nor
     * '-', is returned unchanged. Otherwise the loop scans from the second character until the
     * first non-digit, and every occurrence of key followed by that number is replaced with the
     * number in quotes. Example: {"npSN":123,"a":1} with key "npSN": finds '1', stops at ',',
     * numberString is 123, giving {"npSN":"123","a":1}.
     */
    public String replaceNumberToString(String jsonString, String key) {
        String retString = jsonString;

        int nIndex = retString.indexOf(key);
        if ( nIndex < 0 ) { return retString; }
        int nNewlineIndex = nIndex + key.length();

        char ch = retString.charAt(nNewlineIndex);
        if ( ch == '"' ) { return retString; }
        if ( ch != '-' && Character.isDigit(ch) == false ) { return retString; }

        for ( int i = nIndex + key.length() + 1; ; ++i ) {
            ch = retString.charAt(i);
            if ( Character.isDigit(ch) == false ) {
                String numberString = retString.substring(nIndex + key.length(), i);
                retString = retString.replaceAll(key + numberString, key + "\"" + numberString + "\"");
                break;
            }
        }

        return retString;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }
}
