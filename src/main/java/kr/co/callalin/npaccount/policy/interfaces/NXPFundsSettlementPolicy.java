package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.toy.listener.NPListener;

/**
 * Contract for the funds settlement policy calls; each result is reported through the optional
 * listener.
 */
public interface NXPFundsSettlementPolicy {
    void getPolicy(@NonNull final Context context, @Nullable final NPListener listener);
    /**
     * birthday is plain text; this contract fixes no format, so caller and implementation must
     * agree on one.
     */
    void putPolicy(@NonNull final Context context, final String birthday, @Nullable final NPListener listener);
}
