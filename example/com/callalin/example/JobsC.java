package com.callalin.example;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;

/**
 * Part C's jobs in the example game beside those in ExampleGame: the store's test payment and the
 * review prompt's answer.
 */
final class JobsC {
    private JobsC() {
    }

    /** input "productId=priceMicros[,promotion]": starts the store with the product listed, then the test payment. */
    static void simulate(ExampleGame game, NPAccount account, String input) {
        String[] args = input.split(",");
        String[] idAndPrice = args[0].trim().split("=", 2);
        StandInPlayStore.list(idAndPrice[0], "inapp", idAndPrice[0], Long.parseLong(idAndPrice[1]), "KRW");
        boolean promotion = args.length > 1 && "promotion".equals(args[1].trim());
        account.requestProducts(Collections.singletonList(idAndPrice[0]), products -> {
            game.print("store.products", products);
            Billing.simulatePayment(game, idAndPrice[0], promotion, t -> {
                Map<String, Object> paid = new LinkedHashMap<>();
                paid.put("state", t.getState());
                paid.put("productId", t.getProductId());
                paid.put("promotion marker", t.getEncryptedUserId() != null);
                paid.put("quantity", t.getQuantity());
                paid.put("purchaseData", t.getPurchaseData());
                paid.put("error", t.getError() == null ? null : t.getError().getCode() + " " + t.getError().getMessage());
                game.done("store.simulate", paid);
            });
        });
    }

    /** The game asks for the review prompt; prints what the Play review library's request answered, as the code reads it. */
    static void review(ExampleGame game, NPAccount account) {
        account.requestStoreReview();
        ReviewManagerFactory.create(game).requestReviewFlow().addOnCompleteListener(task -> game.done("store.review",
                task.isSuccessful() ? "review info " + task.getResult()
                        : "failed, error code " + ((ReviewException) task.getException()).getErrorCode()));
    }
}
