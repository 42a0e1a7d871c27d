/*
 * Checks the given transactions against the server's subscription records for the current user
 * before the chain continues. For each record whose subscription key ends with the package name, a
 * colon and a transaction's original id, the matching transactions get the record's user id and
 * are set to Purchased. The lookup runs asynchronously, and the result goes to the next step only
 * from inside the response handler. If the lookup cannot run or fails, the next step receives null
 * instead of the list.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyGetSubscriptionsRequest;
import com.callalin.platform.store.billing.result.NXToyGetSubscriptionsResult;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

/**
 * Restore activated subscription skip
 */
class RestoreActivatedSubscriptionSkip extends RestoreProcess {

    /**
     * A null argument means the lookup could not run or returned no subscription list.
     */
    private interface RestoreSubscriptionCallback {
        void onRestored(@Nullable LinkedList<Transaction> transactions);
    }

    private RestoreInfo restoreInfo;

    RestoreActivatedSubscriptionSkip(RestoreInfo restoreInfo, @NonNull RestoreProcess next) {
        super(next);
        this.restoreInfo = restoreInfo;
    }

    /**
     * Every path calls the callback exactly once: with null on a missing user id, a request error
     * or a null subscription list, and otherwise with the same list, changed in place.
     */
    private void skipSubscriptionLinkWhenActivated(@NonNull final LinkedList<Transaction> transactions, @NonNull final RestoreSubscriptionCallback callback) {
        String userId = restoreInfo.getUserId();
        // Without a user id no request is made, and the callback gets null right away.
        if (Utility.isNullOrEmpty(userId)) {
            callback.onRestored(null);
            ToyLog.dd("in skipSubscriptionLinkWhenActivated, Parameter is invalid. userId:" + userId);
            return;
        }

        NXToyGetSubscriptionsRequest request = new NXToyGetSubscriptionsRequest(userId);
        NXToyRequestPostman.getInstance().postRequest(request, (NXToyResult result) -> {

            // Any non-zero error code drops the whole list, so the next step gets null rather than
            // the unchanged transactions.
            if (result.errorCode != 0) {
                ToyLog.e("in skipSubscriptionLinkWhenActivated, stamp error:" + result.errorCode + ", " + result.errorText);
                callback.onRestored(null);
                return;
            }

            NXToyGetSubscriptionsResult subscriptionResult = (NXToyGetSubscriptionsResult) result;

            List<NXToyGetSubscriptionsResult.StampSubscription> subscriptions = subscriptionResult.subscriptions;
            // Only a null list ends early; an empty list falls through and passes the transactions
            // on unchanged.
            if ( subscriptions == null ) {
                callback.onRestored(null);
                ToyLog.dd("in skipSubscriptionLinkWhenActivated, stamp subscription is empty.");
                return;
            }

            for ( NXToyGetSubscriptionsResult.StampSubscription subscription: subscriptions ) {
                ToyLog.dd("in skipSubscriptionLinkWhenActivated, stamp subscription:" + subscription);
                String subscription_key = subscription.subscription_key;
                String user_id = subscription.user_id;

                // A record missing either its key or its user id cannot be matched or attributed,
                // so it is skipped.
                if ( Utility.isNullOrEmpty(subscription_key) || Utility.isNullOrEmpty(user_id) ) {
                    ToyLog.e("In skipSubscriptionLinkWhenActivated, Subscription Info invalid. info:" + subscription);
                    continue;
                }

                for ( Transaction t : transactions ) {
                    // This is a suffix match. With package "pkg" and original id "abc", a key such
                    // as "x:pkg:abc" matches and "pkg:abcd" does not.
                    if ( !subscription_key.endsWith(String.format("%s:%s", NexonStore.getPackageName(), t.getOriginalId())) ) {
                        continue;
                    }
                    // One record may update several transactions if they share an original id.
                    t.setUserId(user_id);
                    t.setState(Transaction.State.Purchased);
                    ToyLog.i("in skipSubscriptionLinkWhenActivated, update vendor subscription transaction :" + t);
                }
            }

            // The list is forwarded even when no transaction matched.
            callback.onRestored(transactions);
        });
    }


    @Override
    void execute(@Nullable LinkedList<Transaction> transactions) {
        // A null or empty input skips the server call entirely.
        if ( Utility.isNullOrEmpty(transactions) ) {
            next.execute(null);
            return;
        }

        skipSubscriptionLinkWhenActivated(transactions, new RestoreSubscriptionCallback() {
            @Override
            public void onRestored(@Nullable LinkedList<Transaction> transactions) {
                next.execute(transactions);
            }
        });
    }
}
