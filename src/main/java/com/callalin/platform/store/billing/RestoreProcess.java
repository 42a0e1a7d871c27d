/*
 * Base of a chain of restore steps. Each step receives a possibly null list, does its work, often
 * asynchronously, and passes a list or null to next.execute; terminal steps have a null next.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;

/**
 * Restore process
 */
public abstract class RestoreProcess {

    /**
     * Hands the final restored list back to the caller; implementations here always pass a
     * non-null list.
     */
    interface DeliveryCallback {
        void onDelivery(@NonNull LinkedList<Transaction> restoredItems);
    }

    RestoreProcess next;

    RestoreProcess(RestoreProcess next) {
        this.next = next;
    }

    abstract void execute(@Nullable LinkedList<Transaction> transactions);

}
