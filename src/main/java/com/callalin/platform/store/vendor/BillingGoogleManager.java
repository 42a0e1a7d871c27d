/*
 * Wraps an in-app billing helper behind the VendorInterface contract. Initialization creates the
 * helper and runs its setup. Each store operation then checks isReadyVendor, validates its
 * arguments and issues one asynchronous helper call, whose listener turns the outcome into the
 * caller's callback. Vendor response codes pass through one shared converter into ErrorCode
 * values. Exceptions the helper throws synchronously become in-progress or unknown errors on that
 * same callback. The iabHelper field is the only shared state: readiness needs it to be non-null
 * with its setup complete, and dispose clears it so the next initialization starts over.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.util.IabHelper;
import com.callalin.platform.store.vendor.util.IabResult;
import com.callalin.platform.store.vendor.util.Inventory;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BillingGoogleManager implements VendorInterface {

    /**
     * Request code given to launchPurchaseFlow; handleActivityResult forwards only results with
     * this code to the helper, and dispose reuses it for its final synthetic result.
     */
    public static final int REQUEST_CODE_BILLING = 10248;

    /**
     * Null until the first initialization that finds the vendor not ready, replaced on each such
     * initialization, and set back to null by dispose.
     */
    private IabHelper iabHelper;

    /**
     * Shared by the setup, purchase, consume and inventory listeners. It maps 1 to user-cancel, 2
     * to service-unavailable, 3 to vendor-unavailable, 4 to item-unavailable, 5 to developer
     * error, 6 to BillingVendorError, 7 to not-consumed and 8 to not-owned. Any other code,
     * including 0 or a negative value, falls back to BillingVendorError, the same as 6.
     */
    private Constants.ErrorCode.ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode = new Constants.ErrorCode.ConvertVendorCodeToErrorCode() {
        @Override
        public Constants.ErrorCode convertCode(int code) {
            switch (code) {
                case 1:
                    return Constants.ErrorCode.BillingVendorPurchaseUserCancel;
                case 2:
                    return Constants.ErrorCode.BillingVendorServiceUnavailableError;
                case 3:
                    return Constants.ErrorCode.BillingVendorUnavailableError;
                case 4:
                    return Constants.ErrorCode.BillingVendorItemUnavailableError;
                case 5:
                    return Constants.ErrorCode.BillingVendorDeveloperError;
                case 6:
                    return Constants.ErrorCode.BillingVendorError;
                case 7:
                    return Constants.ErrorCode.BillingItemNotVendorConsumedError;
                case 8:
                    return Constants.ErrorCode.BillingVendorItemNotOwned;
                default:
                    return Constants.ErrorCode.BillingVendorError;
            }
        }
    };



    @Override
    public void initializeIAB(Context context, String googleClientId, @NonNull final IABInitCallback iabInitCallback) {
        final Context finalContext = context;
        // If a helper already finished setup, success is reported at once and no new helper is
        // built, so repeated calls are cheap. The client id parameter is only logged.
        if(isReadyVendor()){
            iabInitCallback.onSuccess();
            return;
        }

        ToyLog.d("google-store sdk version: [1.4.0]");
        ToyLog.d("[initializeIAB] Process initializeIAB, context:" + context + " clientId:" + googleClientId + " callback:" + iabInitCallback);

        initIabHelper(finalContext, iabInitCallback);
    }

    /**
     * iabHelper is replaced before setup finishes, so a failed setup leaves a non-null helper that
     * isReadyVendor still reports as not ready. The callback hears the outcome from the setup
     * listener, or from the catch with BillingVendorError if building or starting the helper
     * throws.
     */
    private void initIabHelper(Context context, @NonNull final IABInitCallback iabInitCallback){
        try{
            iabHelper = new IabHelper(context, null);
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    ToyLog.d("In initIabHelper, iabInitCallback :" + iabInitCallback);

                    if (result.isFailure()){

                        // A failed setup goes through the same converter as purchase results, but
                        // this callback receives the ErrorCode's numeric value and message rather
                        // than the enum itself.
                        int code =  result.getResponse();
                        ErrorCode error = convertVendorCodeToErrorCode.convertCode(code);
                        iabInitCallback.onFailedToRequest(error.getValue(), error.getMessage());

                    }else{
                        iabInitCallback.onSuccess();
                    }
                }
            });
        }catch(Exception e){
            ToyLog.e("In initIabHelper exception:"+e.toString());
            ErrorCode error = ErrorCode.BillingVendorError;
            iabInitCallback.onFailedToRequest(error.getValue(), error.getMessage());
        }
    }

    @Override
    public void checkPurchasableProduct(@NonNull final String productId, @NonNull final IABPurchasableProductCallback callback) {
        ToyLog.d("[checkPurchasableProduct] productId:" + productId + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(null, ErrorCode.BillingIabNotInitializedError);
            return;
        }

        if(Utility.isNullOrEmpty(productId)){
            ToyLog.d("In checkPurchasableProduct, productId parameter is invalid. productId:"+productId);
            callback.onResult(null, ErrorCode.BillingParameterInvalidError);
            return;
        }

        try
        {
            List<String> additionalSkuList = Collections.singletonList(productId);
            // The true flag requests SKU details along with purchases. The listener ignores the
            // IabResult and judges success only by whether the inventory carries a details map.
            iabHelper.queryInventoryAsync(true, additionalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // A missing inventory or missing details map is reported as an account
                    // problem, whatever the IabResult says.
                    if(inventory == null || inventory.getAllSkuDetails() == null){
                        ErrorCode errorCode = ErrorCode.BillingVendorAccountInvalidError;
                        callback.onResult(null, errorCode);
                        return;
                    }

                    SkuDetails skuDetails = inventory.getSkuDetails(productId);

                    ToyLog.d("purchasable skuDetails:"+ skuDetails);

                    // An id the store returns no details for yields
                    // BillingVendorItemUnavailableError.
                    if(skuDetails != null)
                    {
                        GooglePlayBillingProductDetails product = new GooglePlayBillingProductDetails(skuDetails);
                        callback.onResult(product, null);
                    }
                    else{
                        callback.onResult(null, ErrorCode.BillingVendorItemUnavailableError);
                    }
                }
            });
        }catch(IabHelper.IabAsyncInProgressException e){
            ToyLog.e("In checkPurchasableProduct, Another async operation in progress. "+e.toString());
            callback.onResult(null, ErrorCode.BillingIabInProgressError);
        }catch(Exception e){
            ToyLog.e("In checkPurchasableProduct, exception:"+e.toString());
            callback.onResult(null, ErrorCode.UnknownError);
        }

    }

    @Override
    public void purchaseProduct(@NonNull Activity activity, @NonNull final String productId, String payload, String accountId, @NonNull final IABPurchaseCallback callback) {
        ToyLog.d("[purchaseProduct] productId:" + productId + " payload:" + payload + " activity:" + activity + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onFailed(ErrorCode.BillingIabNotInitializedError);
            return;
        }

        if(Utility.isNullOrEmpty(productId)){
            callback.onFailed(ErrorCode.BillingParameterInvalidError);
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("accountId", accountId);

        try{
            // The outcome arrives in this listener. handleActivityResult forwards activity results
            // carrying REQUEST_CODE_BILLING to the helper.
            iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE_BILLING, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase){
                    ToyLog.d("onIabPurchaseFinished result:"+ result.toString() +" payment:"+purchase);

                    if(result.isFailure()){
                        int code =  result.getResponse();
                        ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(code);
                        callback.onFailed(errorCode);
                    }
                    else{
                        ToyLog.d("Vendor Purchase successful");
                        // If wrapping the purchase throws, the caller gets InternalParseError
                        // instead of onSuccess, even though the IabResult reported success.
                        try{
                            callback.onSuccess(new GooglePlayBillingPurchase(purchase));

                        }catch(Exception e){
                            callback.onFailed(ErrorCode.InternalParseError);
                        }

                    }
                }
            }, payload, extras);

        }catch(IabHelper.IabAsyncInProgressException e){
            ToyLog.e("In purchaseProduct, Another async operation in progress." +e.toString());
            callback.onFailed(ErrorCode.BillingIabInProgressError);
        }catch(Exception e ){
            ToyLog.e("In purchaseProduct exception:"+e.toString());
            callback.onFailed(ErrorCode.UnknownError);
        }
    }

    @Override
    public void consumeProduct(@NonNull final String productId, @Nullable final IABConsumeCallback callback) {
        ToyLog.d("[consumeProduct] productId:" + productId + " callback:" + callback);
        if (isNotReadyVendor())
        {
            if (callback != null)
            {
                callback.onFailed(ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }

        if(Utility.isNullOrEmpty(productId)){
            if (callback != null){
                callback.onFailed(ErrorCode.BillingParameterInvalidError);
            }
            return;
        }

        try {
            // This overload runs a plain inventory query with no extra SKU details; only the owned
            // purchases are used.
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Unlike the detail queries, this listener relies on result.isFailure() and
                    // maps its response code.
                    if (result.isFailure())
                    {
                        ToyLog.d("In consumeProduct, Failed to query inventory:" + result.toString());
                        if (callback != null)
                        {
                            ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(result.getResponse());
                            callback.onFailed(errorCode);
                        }
                        return;
                    }

                    ToyLog.d("Query inventory was successful.");

                    List<Purchase> purchaseList = inventory.getAllPurchases();
                    // Owning no purchases at all is reported the same way as owning nothing under
                    // this id: BillingVendorItemNotOwned.
                    if ((Utility.isNullOrEmpty(purchaseList))) {
                        if (callback != null) {
                            callback.onFailed(ErrorCode.BillingVendorItemNotOwned);
                        }
                        return;
                    }

                    ToyLog.d("In consumeProduct, purchases size:"+purchaseList.size());

                    // Only the first matching purchase is consumed. After vendorConsume is called,
                    // this listener returns and leaves the callback to it, so the callback is
                    // answered once.
                    for (Purchase purchase : purchaseList) {
                        if (productId.equals(purchase.getSku())) {
                            ToyLog.d("In consumeProduct, consumeProductId:"+productId +", purchase:"+ purchase.toString());
                            vendorConsume(purchase, callback);
                            return;
                        }
                    }

                    // Reaching here means purchases exist but none has this SKU, so the callback
                    // gets not-owned.
                    ToyLog.d("In consumeProduct, purchase object not exist. Already consumed. consumeProductId:"+productId);

                    if (callback != null) {
                        callback.onFailed(ErrorCode.BillingVendorItemNotOwned);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            ToyLog.e("In consumeProduct, failed to query inventory. Another async operation in progress. e:" + e.toString());
            if (callback != null)
            {
                callback.onFailed(ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception e) {
            ToyLog.e("In consumeProduct, failed to query inventory. exception:" + e.toString());
            if (callback != null) {
                callback.onFailed(ErrorCode.UnknownError);
            }
        } catch (java.lang.Error e) {
            ToyLog.e("In consumeProduct, failed to query inventory. error:" + e.toString());
            if (callback != null) {
                callback.onFailed(ErrorCode.UnknownError);
            }
        }

    }

    /**
     * Called from the consumeProduct inventory listener with one owned purchase. The consume
     * outcome goes to the same optional callback: failures are mapped with the shared converter, a
     * busy helper becomes BillingIabInProgressError, and anything thrown becomes UnknownError.
     */
    private void vendorConsume(@NonNull final Purchase purchase, @Nullable final IABConsumeCallback callback)
    {
        try
        {
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result)
                {
                    if (result.isFailure())
                    {
                        ToyLog.d("consume failed. result:"+ result.toString());
                        if (callback != null) {
                            ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(result.getResponse());
                            callback.onFailed(errorCode);
                        }
                    }
                    else
                    {
                        ToyLog.d("consume finished");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            });
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            ToyLog.e("Error consuming purchase:" + purchase + " Another async operation in progress.");
            if (callback != null)
            {
                callback.onFailed(ErrorCode.BillingIabInProgressError);
            }
        }
        catch (Exception e)
        {
            ToyLog.e("Error consuming purchase:" + purchase + " exception:" + e.toString());
            if (callback != null)
            {
                callback.onFailed(ErrorCode.UnknownError);
            }
        }
        catch (java.lang.Error e)
        {
            ToyLog.e("Error consuming purchase:" + purchase + " error:" + e.toString());
            if (callback != null)
            {
                callback.onFailed(ErrorCode.UnknownError);
            }
        }
    }

    @Override
    public void requestProductDetails(@NonNull final List<String> productIds, @NonNull final IABProductDetailsCallback callback) {
        ToyLog.d("[requestProductDetails] productIds" + productIds + " callback:" + callback);

        if (isNotReadyVendor()) {
            callback.onResult(new ArrayList<>(), ErrorCode.BillingIabNotInitializedError);
            return;
        }

        if(productIds.isEmpty()){
            callback.onResult(new ArrayList<>(), ErrorCode.BillingParameterInvalidError);
            return;
        }


        try
        {
            // The listener ignores the IabResult. A missing inventory or details map is the only
            // failure it detects.
            iabHelper.queryInventoryAsync(true, productIds, null, new IabHelper.QueryInventoryFinishedListener()
            {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                {
                    if(inventory == null || inventory.getAllSkuDetails() == null)
                    {
                        ToyLog.d("In requestProductDetails, google account is invalid. relogin google account");
                        ErrorCode errorCode = ErrorCode.BillingVendorAccountInvalidError;
                        callback.onResult(new ArrayList<>(), errorCode);
                    }
                    else
                    {
                        // Products follow the order of productIds, and ids with no details are
                        // silently skipped. For example, asking for [a, b, c] when b is unknown
                        // returns two products, a then c, with no error. A duplicated id yields
                        // its product twice.
                        List productList = new ArrayList<>();
                        int i = 0;

                        while (i < productIds.size()) {
                            SkuDetails skuDetails = inventory.getSkuDetails(productIds.get(i));
                            if(skuDetails != null){
                                GooglePlayBillingProductDetails product = new GooglePlayBillingProductDetails(skuDetails);
                                productList.add(product);
                            }
                            i++;
                        }

                        ToyLog.d("queryInventory result list count:" + productList.size());

                        callback.onResult(productList, null);
                    }
                }
            });

        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            ToyLog.e("In requestProductDetails, another IAB operation in progress"+e.toString());
            callback.onResult(new ArrayList<>(), ErrorCode.BillingIabInProgressError);
        }
        catch (Exception e)
        {
            ToyLog.e("In requestProductDetails, exception:"+e.toString());
            callback.onResult(new ArrayList<>(), ErrorCode.UnknownError);
        }
        catch (Error e)
        {
            ToyLog.e("In requestProductDetails, error:"+e.toString());
            callback.onResult(new ArrayList<>(), ErrorCode.UnknownError);
        }

    }

    @Override
    public void queryPurchases(@NonNull final IABQueryPurchasesCallback callback)
    {
        ToyLog.d("[queryInventory] callback:" + callback);
        if (isNotReadyVendor() == true)
        {
            callback.onResult(new ArrayList<PurchaseInterface>());
            return;
        }

        try
        {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
            {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                {
                    if (result.isFailure())
                    {
                        ToyLog.d("Failed to query inventory:" + result.toString());
                        callback.onResult(new ArrayList<PurchaseInterface>());
                    }
                    else
                    {
                        ToyLog.d("Query inventory was successful.");

                        List<Purchase> purchaseList = inventory.getAllPurchases();
                        List<PurchaseInterface> resultList = new ArrayList<PurchaseInterface>();
                        for (Purchase purchase : purchaseList) {
                            ToyLog.d("queryInventory payment:"+ purchase.toString());
                            // A purchase that cannot be wrapped is logged and dropped, so one bad
                            // entry does not discard the others.
                            try
                            {
                                GooglePlayBillingPurchase googleStorePurchase = new GooglePlayBillingPurchase(purchase);
                                resultList.add(googleStorePurchase);
                            }
                            catch (Exception e)
                            {
                                ToyLog.d("[In QueryInventory], JsonException e:" + e.toString());
                            }
                        }

                        callback.onResult(resultList);
                    }
                }
            });

        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            ToyLog.e("In Iabhelper.startSetup, failed to query inventory. Another async operation in progress. e:" + e.toString());
            callback.onResult(new ArrayList<PurchaseInterface>());
        }
        catch (Exception e)
        {
            ToyLog.e("In Iabhelper.startSetup, failed to query inventory. exception:" + e.toString());
            callback.onResult(new ArrayList<PurchaseInterface>());
        }
        catch (java.lang.Error e)
        {
            ToyLog.e("In Iabhelper.startSetup, failed to query inventory. error:" + e.toString());
            callback.onResult(new ArrayList<PurchaseInterface>());
        }

    }

    @Override
    public boolean isNotReadyVendor() {
        return !isReadyVendor();
    }

    @Override
    public boolean isReadyVendor() {
        return (iabHelper != null && iabHelper.isCompleteSetup() ? true : false);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode != REQUEST_CODE_BILLING)
            return true;

        ToyLog.d("[handleActivityResult] requestCode:" +requestCode + " resultCode:"+resultCode+" intent:"+data);

        if(isReadyVendor())
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        else{
            ToyLog.e("In handleActivityResult, IAB not initialized");
            return true;
        }

    }

    @Override
    public void dispose() {
        ToyLog.d("[dispose]");
        if(isNotReadyVendor()) return;
        iabHelper.handleActivityResult(REQUEST_CODE_BILLING, 0, null);
        iabHelper.disposeWhenFinished();
        iabHelper = null;
    }

    @Override
    public boolean isPromotionPurchase(@NonNull PurchaseInterface purchaseInterface) {
        String stampId = getStampIdFromDeveloperPayload(purchaseInterface.getDeveloperPayload());
        ToyLog.d("In isPromotionPurchase, parsed stampId:"+stampId);
        return Utility.isNullOrEmpty(stampId);
    }

    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload)
    {
        if(developerPayload == null) return null;
        try{
            String decodedPayload = Utility.base64DecodeStr(developerPayload);
            JSONObject jsonObject = new JSONObject(decodedPayload);
            return jsonObject.getString("stamp_id");
        }
        catch(Exception e){
            ToyLog.e("In getStampIdFromDeveloperPayload, exception:"+e.toString());
            return null;
        }
    }

    @Override
    public String getStoreType() {
        return "gps";
    }
}
