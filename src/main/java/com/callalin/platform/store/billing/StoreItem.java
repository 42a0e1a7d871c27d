/*
 * Pairs an item code with a flag saying whether it can be bought; neither value is changed after
 * construction, since there are no setters.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;

public class StoreItem {

    private String itemCode;
    private boolean isPurchasable;

    public StoreItem(@NonNull String itemCode, boolean isPurchasable){
        this.itemCode = itemCode;
        this.isPurchasable = isPurchasable;
    }

    public String getItemCode() {
        return itemCode;
    }

    public boolean isPurchasable() {
        return isPurchasable;
    }
}
