package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.toy.listener.NPListener;

/**
 * Contract for the phone number policy calls; each result is reported through the optional
 * listener.
 */
public interface NXPPhoneNumberPolicy {
    void hasPolicy(@NonNull final Context context, @Nullable final NPListener listener);
    void getPolicy(@NonNull final Context context, final String phoneNumber, @Nullable final NPListener listener);
    /**
     * deletePolicy and putPolicy take no Context, unlike the two reads; phoneNumber is text with
     * no format fixed here.
     */
    void deletePolicy(final String phoneNumber, @Nullable final NPListener listener);
    void putPolicy(final String phoneNumber, @Nullable final NPListener listener);
}
