/*
 * Starts one of two restore pipelines on the main handler: one for in-app items, one for
 * subscriptions. Each pipeline is built back to front, with every stage receiving the next one in
 * its constructor. The first stage is then started with execute(null). The last stage holds
 * callback::onRestored, which receives the restored transactions. The subscription chain swaps the
 * delivery stage for a RestoreActivatedSubscriptionSkip stage placed before resolution.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;

import java.util.List;

/**
 * Process class to restore stock items after error.
 * 에러 발생 이후 재고 아이템을 복구 시키기 위한 프로세스 클래스.
 */
class Restore {
  interface RestoreCallback {
    void onRestored(List<Transaction> transactions);
  }

  static void restore(@NonNull final RestoreInfo restoreInfo, @NonNull final RestoreCallback callback) {
    // Posting to the main handler means the chain is built and started on the main thread; restore
    // itself returns before any stage runs.
    NXActivityUtil.getMainHandler().post(() -> {
      ToyLog.dd("==================================================");
      ToyLog.dd("*** Start to Restore for Inapp ***");

      // Stages are created from last to first, because each constructor needs the stage that
      // follows it.
      RestoreDeliveryCompletion restoreDeliveryCompletion = new RestoreDeliveryCompletion(restoreInfo, callback::onRestored);
      RestoreDelivery restoreDelivery = new RestoreDelivery(restoreInfo, restoreDeliveryCompletion);
      RestoreTransactionsResolution restoreTransactionsResolution = new RestoreTransactionsResolution(restoreDelivery);
      RestoreTransactionsCreator restoreTransactionsCreator = new RestoreTransactionsCreator(restoreInfo, restoreTransactionsResolution);

      // The first stage is started with a null input.
      restoreTransactionsCreator.execute(null);
    });
  }

  public static void restoreSubscriptions(@NonNull final RestoreInfo restoreInfo, @NonNull final RestoreCallback callback) {
    NXActivityUtil.getMainHandler().post(() -> {
      ToyLog.dd("==================================================");
      ToyLog.dd("*** Start to Restore for Subscriptions ***");

      RestoreSubscriptionDeliveryCompletion restoreSubscriptionDeliveryCompletion = new RestoreSubscriptionDeliveryCompletion(restoreInfo, callback::onRestored);
      // Here resolution hands straight to the subscription completion stage, with no
      // RestoreDelivery step in between.
      RestoreTransactionsResolution restoreTransactionsResolution = new RestoreTransactionsResolution(restoreSubscriptionDeliveryCompletion);
      RestoreActivatedSubscriptionSkip restoreActivatedSubscriptionSkip = new RestoreActivatedSubscriptionSkip(restoreInfo, restoreTransactionsResolution);
      RestoreSubscriptionTransactionsCreator restoreSubscriptionTransactionsCreator = new RestoreSubscriptionTransactionsCreator(restoreInfo, restoreActivatedSubscriptionSkip);

      restoreSubscriptionTransactionsCreator.execute(null);
    });
  }
}
