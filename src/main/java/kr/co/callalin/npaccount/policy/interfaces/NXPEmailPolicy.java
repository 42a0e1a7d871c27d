/*
 * Declares four operations that report back through an optional NPListener; two of them need a
 * Context, and the other two take a single string: a policy type or an agreement flag.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.toy.listener.NPListener;

public interface NXPEmailPolicy {
    void hasPolicy(@NonNull final Context context, @Nullable final NPListener message);
    void deletePolicy(final String policyType, @Nullable final NPListener listener);
    void getPolicy(@NonNull final Context context, @Nullable final NPListener listener);
    void putPolicy(final String agreeYn, @Nullable final NPListener listener);

}
