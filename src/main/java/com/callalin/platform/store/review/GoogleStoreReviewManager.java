/*
 * Asks Google Play to show its in-app review dialog over an activity when the Play review library
 * is present at runtime. It first checks that the class exists, then requests review info
 * asynchronously and, once that succeeds, launches the review flow with it. Every outcome is only
 * logged, and no error reaches the caller.
 */
package com.callalin.platform.store.review;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.callalin.core.toylog.ToyLog;

public class GoogleStoreReviewManager {

    public static void requestStoreReview(@NonNull final Activity activity) {
        try {
            // Throws ClassNotFoundException when the review library is not bundled; the whole
            // request is then skipped and logged below.
            Class.forName("com.google.android.play.core.review.ReviewManager");
            ToyLog.dd("requestStoreReview()");

            final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
            final Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            // The listener runs after the request finishes, whether it succeeded, failed or was
            // cancelled.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    final ReviewInfo reviewInfo = task.getResult();
                    ToyLog.dd("OnComplete() reviewInfo = " + reviewInfo.describeContents());

                    // Launching needs the ReviewInfo from the completed request, so it can only
                    // happen inside this listener.
                    final Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        ToyLog.d("requestStoreReview() call was successful.");
                    });
                    flow.addOnFailureListener(task1 -> {
                        ToyLog.e("requestStoreReview() call was failed.");
                    });
                }
                else {
                    // Logs the ReviewException error code when present; other failures, or a
                    // cancelled task, are logged without it.
                    Exception ex = task.getException();
                    if (ex instanceof ReviewException) {
                        ToyLog.e("requestStoreReview() call was failed. message[" + ((ReviewException) ex).getErrorCode() + "]");
                    } else {
                        ToyLog.e("requestStoreReview() call was failed. exception[" + ex + "]");
                    }
                }
            });



        } catch (ClassNotFoundException e) {
            ToyLog.e("requestStoreReview() ClassNotFoundException[" + e.getLocalizedMessage() + "]");
        } catch (ClassCastException e) {
            ToyLog.e("requestStoreReview() ClassCastException[" + e.getLocalizedMessage() + "]");
        } catch (Throwable e) {
            ToyLog.e("requestStoreReview() Throwable[" + e.getLocalizedMessage() + "]");
        }
    }
}
