/*
 * Adapts a Play Billing subscription ProductDetails to the store's product and subscription
 * interfaces. The constructor reads only the first subscription offer. The last pricing phase of
 * that offer becomes the base phase behind the price and period getters. Each earlier phase is
 * classified as a free trial, pay-up-front or pay-as-you-go discount and stored by that mode. If
 * there are no offers or no phases, both the base phase and the discount map stay null. toJson
 * reports the base price plus every offer and phase as Play returned them.
 */
package com.callalin.platform.store.vendor;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.model.BillingPrice;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionProductInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStoreSubscriptionProductDetails implements ProductInterface, SubscriptionProductInterface {
    private final ProductDetails productDetails;
    /**
     * Kept whole for toJson, which lists every offer, while pricing uses only the first offer.
     */
    private final List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails;
    /**
     * Null, not an empty map, when there are no introductory phases. It is keyed by mode, so if
     * two phases share a mode only the later one is kept.
     */
    private final Map<BillingDiscount.Mode, BillingDiscount> introductory;
    /**
     * Null when there are no offers or the first offer has no phases; the price getters and
     * getSubscriptionPeriod dereference it.
     */
    private final ProductDetails.PricingPhase basicPricingPhase;

    public GoogleStoreSubscriptionProductDetails(@NonNull ProductDetails productDetails) {
        this.productDetails = productDetails;
        this.subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();

        if (Utility.isNullOrEmpty(this.subscriptionOfferDetails)) {
            ToyLog.e("getSubscriptionOfferDetails() is empty");

            basicPricingPhase = null;
            introductory = null;
            return;
        }

        final List<ProductDetails.PricingPhase> pricingPhases = this.subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList();
        if (pricingPhases.isEmpty()) {
            ToyLog.e("SubscriptionOfferDetails.getPricingPhases() is empty.");

            basicPricingPhase = null;
            introductory = null;
            return;
        }

        // The last phase is taken as the recurring price. With phases [free P1W, 0.99 for 3
        // monthly cycles, 9.99 monthly], index 2 is the base and the first two become
        // introductory.
        int basicPricingPhaseIndex = pricingPhases.size() - 1;
        basicPricingPhase = pricingPhases.get(basicPricingPhaseIndex);

        // Works on a copy, so the list returned by ProductDetails is not modified.
        final List<ProductDetails.PricingPhase> introductoryPricingPhases = new ArrayList<>(pricingPhases);
        introductoryPricingPhases.remove(basicPricingPhaseIndex);

        // A single phase means there is no introductory offer, so the map stays null.
        if (introductoryPricingPhases.isEmpty()) {
            introductory = null;
            return;
        }

        introductory = new HashMap<>();

        for (ProductDetails.PricingPhase pricingPhase : introductoryPricingPhases) {
            BillingDiscount.Mode mode = getModeFromSubscriptionOffer(pricingPhase);

            introductory.put(mode, parseSubscriptionOffer(pricingPhase));
        }
    }

    /**
     * Order matters: a zero price is checked before the cycle count, so a free phase with one
     * cycle is a FreeTrial. In the example above, 0.99 over 3 cycles is PayAsYouGo, while a priced
     * phase with one cycle would be PayUpFront.
     */
    private BillingDiscount.Mode getModeFromSubscriptionOffer(ProductDetails.PricingPhase pricingPhase) {
        final long priceAmountMicros = pricingPhase.getPriceAmountMicros();
        final int billingCycleCount = pricingPhase.getBillingCycleCount();

        // 무료 체험 조건 - 가격이 0 원이다.
        if (priceAmountMicros == 0) {
            return BillingDiscount.Mode.FreeTrial;
        }

        // 선납 조건 - 이용기간이 한 개이고, 지정된 기간만큼 할인된 금액만 청구한다.
        else if (billingCycleCount == 1) {
            return BillingDiscount.Mode.PayUpFront;
        }

        // 이벤트성 조건 - 매월 할인된 금액을 청구합니다.
        else {
            return BillingDiscount.Mode.PayAsYouGo;
        }
    }

    @NonNull
    private String getOriginalSubscriptionPeriod() {
        return this.basicPricingPhase.getBillingPeriod();
    }


    /**
     * Free phases get a null BillingPrice; priced phases keep the formatted price, the micros and
     * the currency.
     */
    private BillingDiscount parseSubscriptionOffer(ProductDetails.PricingPhase pricingPhase) {
        final String price = pricingPhase.getFormattedPrice();
        final long priceAmountMicros = pricingPhase.getPriceAmountMicros();
        final String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
        final String billingPeriod = pricingPhase.getBillingPeriod();
        final int billingCycleCount = pricingPhase.getBillingCycleCount();

        // 무료 체험 조건 - 가격이 0 원이다.
        if (priceAmountMicros == 0) {
            return new BillingDiscount(new BillingPeriod(billingPeriod)
                    , billingCycleCount
                    , null);
        }

        return new BillingDiscount(new BillingPeriod(billingPeriod)
                , billingCycleCount
                , new BillingPrice(price, priceAmountMicros, priceCurrencyCode));

    }


    @Override
    public String getDescription() {
        return productDetails.getDescription();
    }

    @Override
    public String getPrice() {
        return this.basicPricingPhase.getFormattedPrice();
    }

    @Override
    public long getPriceAmountMicros() {
        return this.basicPricingPhase.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return this.basicPricingPhase.getPriceCurrencyCode();
    }

    @Override
    public String getProductId() {
        return this.productDetails.getProductId();
    }

    @Override
    public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
        return introductory;
    }

    @Override
    public BillingPeriod getSubscriptionPeriod() {
        // Returns null, not an empty BillingPeriod, when the base period string is empty.
        final String subscriptionPeriod = getOriginalSubscriptionPeriod();
        if (Utility.isNullOrEmpty(subscriptionPeriod)) {
            return null;
        }

        return new BillingPeriod(subscriptionPeriod);
    }

    @Override
    public String getTitle() {
        return this.productDetails.getName();
    }

    @Override
    public String getType() {
        String productType = this.productDetails.getProductType();
        // Maps Play's subs type to "subscription"; any other type string passes through unchanged.
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            return "subscription";
        }
        return productType;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject data = new JSONObject();

            data.put("productId", getProductId());
            data.put("type", getType());
            // These top-level price fields come from the base phase, not from any introductory
            // phase.
            data.put("price", getPrice());
            data.put("price_amount_micros", getPriceAmountMicros());
            data.put("price_currency_code", getPriceCurrencyCode());
            data.put("title", getTitle());
            data.put("description", getDescription());


            if (Utility.isNullOrEmpty(this.subscriptionOfferDetails)) {
                return data;
            }


            JSONArray subscriptionOfferDetailsArray = new JSONArray();
            for(ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : this.subscriptionOfferDetails) {
                JSONObject subscriptionOfferDetailsObject = new JSONObject();
                // Each offer's token is written under the offerIdToken key.
                subscriptionOfferDetailsObject.put("offerIdToken", subscriptionOfferDetails.getOfferToken());


                final List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                JSONArray pricingPhasesArray = new JSONArray();
                for(ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                    JSONObject pricingPhaseObject = new JSONObject();
                    pricingPhaseObject.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
                    pricingPhaseObject.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());
                    pricingPhaseObject.put("formattedPrice", pricingPhase.getFormattedPrice());
                    pricingPhaseObject.put("billingPeriod", pricingPhase.getBillingPeriod());
                    // recurrenceMode and billingCycleCount are copied as Play's raw integer
                    // values.
                    pricingPhaseObject.put("recurrenceMode", pricingPhase.getRecurrenceMode());
                    pricingPhaseObject.put("billingCycleCount", pricingPhase.getBillingCycleCount());

                    pricingPhasesArray.put(pricingPhaseObject);
                }

                subscriptionOfferDetailsObject.put("pricingPhases", pricingPhasesArray);

                subscriptionOfferDetailsArray.put(subscriptionOfferDetailsObject);
            }

            data.put("subscriptionOfferDetails", subscriptionOfferDetailsArray);

            return data;
        }
        catch (JSONException e) {
            // On a JSONException, callers get an empty object and never partly built output.
            e.printStackTrace();
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return GoogleStoreSubscriptionProductDetails.class.getSimpleName() + "[" + this.productDetails + "]";
    }

}
