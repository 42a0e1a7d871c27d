/*
 * Finish step that tells the stamp server the purchase is done, using the stamp token set by the
 * purchase step. A missing token fails at once with a parameter error. Otherwise the request runs
 * asynchronously, and its listener does one of two things. It either stores a mapped server error
 * and switches to the fail state, or it records Finished and moves on to the default completion
 * step. Nothing in process acts on the result after postRequest, so every transition after the
 * request happens in the callback.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXPFinishRequest;
import com.callalin.platform.store.internal.Utility;

public class OrderFinishState extends OrderState {

    @Override
    Transaction.State getState() {
        return Transaction.State.Finished;
    }

    @Override
    void process(final Order order) {
        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to finish at stamp.");
        Transaction transaction = order.getTransaction();
        String stampToken = transaction.getStampToken();
        // Checked before any network call; an empty token is treated the same as a null one.
        if (Utility.isNullOrEmpty(stampToken)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            Error error = Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            transaction.setError(error);
            order.setOrderState(new OrderFailState());
            ToyLog.e("Parameter is invalid. stampToken:" + stampToken);
            return;
        }

        NXPFinishRequest request = new NXPFinishRequest(stampToken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                Transaction transaction = order.getTransaction();
                // Any code other than success is converted to a store error code before it is
                // stored on the transaction, and the order then fails.
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(nxToyResult.errorCode),
                            nxToyResult.errorText, nxToyResult.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }
                setNextState(order);
            }
        });
    }
}
