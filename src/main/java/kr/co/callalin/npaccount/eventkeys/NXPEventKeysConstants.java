/*
 * Event titles and purchase parameter keys passed to NXPEventKeys.trackingEvent. NXPEventKeys
 * itself sends AppLaunch at initialization and FirstPurchase after the first Purchase per user.
 * The Purchase*Key names are map keys for a Purchase event's parameters.
 */
package kr.co.callalin.npaccount.eventkeys;

public class NXPEventKeysConstants {
    public static final String DownloadComplete = "DownloadComplete";

    public static final String AppLaunch = "AppLaunch";
    public static final String TermsAgree = "TermsAgree";
    public static final String NpsnComplete = "NPSNComplete";
    public static final String FirstPurchase = "1stPurchase";
    public static final String FirstCharacterCreate = "1stCharacterCreate";

    public static final String Purchase = "PURCHASE";
    public static final String PurchaseStampIDKey = "stampid";
    public static final String PurchaseValueKey = "value";
    public static final String PurchaseCurrencyKey = "currency";
    public static final String PurchaseCurrencyCodeKey = "currencycode";
    public static final String PurchaseItemIDKey = "itemid";
    public static final String PurchaseItemUnitPriceKey = "itemunitprice";
}
