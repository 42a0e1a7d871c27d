/*
 * Lists the server delivery statuses for a stamp, keyed by their int codes; convertIntToStatus
 * maps any unmatched code, such as 42, to Unknown (-1) instead of null.
 */
package com.callalin.platform.store.billing.delivery;

import androidx.annotation.NonNull;

public enum  StampStatus {
    Unknown(-1),

    Issued(10),

    Verified(40),
    DeliveryFailed(41),

    Finished(50),

    FinishedDeliveryReject(51),

    PartialRefund(91),
    Refund(92),

    AbuserFinished(97),

    CashRefund(921);

    private final int value;

    @NonNull
    public static StampStatus convertIntToStatus(int status) {
        StampStatus[] values = StampStatus.values();
        for (StampStatus stampStatus : values) {
            if (stampStatus.getValue() == status) return stampStatus;
        }

        return StampStatus.Unknown;
    }

    public int getValue() {
        return value;
    }

    StampStatus(int value) {
        this.value = value;
    }
}
