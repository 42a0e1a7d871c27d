/*
 * Runs the store jobs: a test payment of one product listed in the Play Store class, and the
 * review prompt. simulate lists the product, fetches it with requestProducts and then pays for it,
 * printing the transaction's fields. review asks for the prompt and polls the toy log collector
 * through JobsStart.posted until the entry for requestStoreReview() appears.
 */
package com.callalin.example;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;

/**
 * The store jobs in the example game beside those in ExampleGame: the store's test payment and the
 * review prompt's answer.
 */
final class JobsStore {
    /**
     * The class is never instantiated; its jobs are static.
     */
    private JobsStore() {
    }

    /** input "productId=priceMicros[,promotion]": starts the store with the product listed, then the test payment. */
    static void simulate(ExampleGame game, NPAccount account, String input) {
        String[] args = input.split(",");
        // Splitting at the first "=" only, "gem=1200000,promotion" gives product "gem" at 1200000
        // micros, listed as an inapp item in KRW with its id as the title.
        String[] idAndPrice = args[0].trim().split("=", 2);
        StandInPlayStore.list(idAndPrice[0], "inapp", idAndPrice[0], Long.parseLong(idAndPrice[1]), "KRW");
        // The payment is a promotion only when the second field is exactly "promotion" after
        // trimming.
        boolean promotion = args.length > 1 && "promotion".equals(args[1].trim());
        account.requestProducts(Collections.singletonList(idAndPrice[0]), products -> {
            game.print("store.products", products);
            // The payment starts only after the product request answers, so the product is already
            // known.
            Billing.simulatePayment(game, idAndPrice[0], promotion, t -> {
                Map<String, Object> paid = new LinkedHashMap<>();
                paid.put("state", t.getState());
                paid.put("productId", t.getProductId());
                // A promotion is shown by whether the transaction carries an encrypted user id,
                // not by the encrypted value itself.
                paid.put("promotion marker", t.getEncryptedUserId() != null);
                paid.put("quantity", t.getQuantity());
                paid.put("purchaseData", t.getPurchaseData());
                paid.put("error", t.getError() == null ? null : t.getError().getCode() + " " + t.getError().getMessage());
                game.done("store.simulate", paid);
            });
        });
    }

    /** The game asks for the review prompt; prints what the code made of the review library's answer (its toy log entry, at the stand-in's collector). */
    static void review(ExampleGame game, NPAccount account) {
        // requestStoreReview has no callback, so its outcome is read from the toy log entry it
        // produces.
        account.requestStoreReview();
        ExampleScreens.when(game, () -> review(game) != null, () -> game.done("store.review", review(game)));
    }

    /**
     * Returns the level and message of the first collector entry that mentions
     * requestStoreReview(), or null, which keeps the wait going; String.valueOf keeps an entry
     * with no message from throwing.
     */
    private static String review(ExampleGame game) {
        for (Map<String, String> entry : JobsStart.posted(game)) {
            if (String.valueOf(entry.get("message")).contains("requestStoreReview()")) return entry.get("logLevel") + " " + entry.get("message");
        }
        return null;
    }
}
