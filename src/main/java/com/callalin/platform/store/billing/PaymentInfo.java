package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * PG(Payment type) Class used when the purchase is in-app and appropriate product information is required.
 * PG(결제 타입)이 인앱이고 적절한 상품 정보가 필요한 경우 사용되는 클래스.
 */
public class PaymentInfo {
  private String productId;
  private String userId;
  private String itemId;
  private String characterId;
  private boolean isServerless;
  private JSONObject meta;
  private JSONObject servicePayload;

  private int quantity;
  private int maxQuantity;

  private boolean multiQuantityEnabled;

  private @Nullable
  String inflowPath;
  private @Nullable
  String inflowTransactionId;

  /**
   * Create PaymentInfo.
   * 구매 정보를 생성함.
   * @param productId Product ID
   *                  상점에 등록한 상품 아이디.
   * @param userId User ID
   *               사용자 아이디.
   */
  public PaymentInfo(String productId, String userId) {
    this.productId = productId;
    this.userId = userId;

    // The defaults are one item, a maximum of 0 and multi-quantity off.
    this.quantity = 1;
    this.maxQuantity = 0;

    this.multiQuantityEnabled = false;
  }

  /**
   * Game character ID.
   * 게임 캐릭터 아이디.
   *
   * @return Game character ID.
   * 게임 캐릭터 아이디.
   */
  public String getCharacterId() {
    return characterId;
  }

  /**
   * The inflow where the payment was initiated.
   * 결제가 시작된 경로.
   *
   * @return The payment started.
   * 결제가 시작된 경로.
   */
  @Nullable
  public String getInflowPath() {
    return inflowPath;
  }

  /**
   * The initiated payment transaction ID.
   * 시작한 결재 거래 아이디.
   *
   * @return Initiated payment transaction ID.
   */
  @Nullable
  public String getInflowTransactionId() {
    return inflowTransactionId;
  }

  /**
   * Inventory item_id for which you will receive a delivery of goods after payment.
   * 결제 후 물건을 전달받을 인벤토리 아이템 아이디
   *
   * @return Inventory item item_id.
   */
  public String getItemId() {
    return itemId;
  }

  /**
   * Maximum purchases by purchase.
   * 1회 구매시 최대 구매 수량.
   *
   * @return Maximum number of purchases.
   */
  public int getMaxQuantity() {
    return maxQuantity;
  }

  /**
   * Extra information.
   * 추가 정보.
   *
   * @return Extra information.
   */
  public JSONObject getMeta() {
    return meta;
  }

  /**
   * Application product ID.
   * 애플리케이션의 상품 아이디.
   *
   * @return Application product ID.
   */
  public String getProductId() {
    return productId;
  }

  /**
   * The quantity of the product that the user will purchase.
   * 사용자가 구매할 상품의 수량.
   *
   * @return The quantity of the product that the user will purchase.
   */
  public int getQuantity() {
    return quantity;
  }

  /**
   * An object containing the payload for the receipt.
   * 영수증에 추가될 정보를 담고 있는 객체.
   *
   * @return An object containing the payload to be added to the receipt.
   */
  public JSONObject getServicePayload() {
    return servicePayload;
  }

  /**
   * User ID.
   * 사용자 아이디.
   *
   * @return User ID.
   */
  public String getUserId() {
    return userId;
  }

  /**
   * A variable that sets whether purchases with order quantity (quantity) over two are allowed.
   *
   * 주문 수량(quantity)이 2이상으로 구매를 허용할 지 말 지를 설정하는 변수.
   *
   * @return Enable Multi Quantity.
   */
  public boolean isMultiQuantityEnabled() {
    return multiQuantityEnabled;
  }

  /**
   * Server permissions required, A variable that sets whether the webhook callback provides receipt data.
   * 서버 권한 필요, 웹훅 콜백으로 영수증 데이터를 제공할 지 말 지를 설정하는 변수.
   *
   * @return Whether the server receipt data should be used or not.
   * 서버 영수증 데이터를 사용할 지 말 지.
   */
  public boolean isServerless() {
    return isServerless;
  }

  /**
   * Set game character ID.
   * 게임 캐릭터 아이디를 설졍함.
   *
   * @param characterId Game character ID.
   * 게임 캐릭터 아이디.
   * @return PaymentInfo
   */
  public PaymentInfo setCharacterId(String characterId) {
    this.characterId = characterId;
    return this;
  }

  /**
   * The inflow where the payment was initiated.
   * 결제가 시작된 경로.
   *
   * @param inflowPath Inflow path.
   * @return PaymentInfo
   */
  public PaymentInfo setInflowPath(@Nullable String inflowPath) {
    this.inflowPath = inflowPath;
    return this;
  }

  /**
   * The initiated payment transaction ID.
   * 시작한 결재 거래 아이디.
   *
   * @param inflowTransactionId Initiated payment transaction ID.
   * @return PaymentInfo
   */
  public PaymentInfo setInflowTransactionId(@Nullable String inflowTransactionId) {
    this.inflowTransactionId = inflowTransactionId;
    return this;
  }

  /**
   * Set whether to receive receipts at the server level when purchasing goods.
   * 서버 권한 필요, 물품 구매시 서버 수준에서 영수증을 받을 지 말 지를 설정함.
   *
   * @param isServerless Whether the server receipt data should be used or not.
   *                     서버 영수증 데이터를 사용할 지 말 지.
   * @return PaymentInfo
   */
  public PaymentInfo setIsServerless(boolean isServerless) {
    this.isServerless = isServerless;
    return this;
  }

  /**
   * Set the inventory item ID to be delivered after purchase.
   * 구매 후 전달 받을 인벤토리 아이템 아이디를 설정함.
   *
   * @param itemId Inventory item item_id.
   *               인벤토리 아이템 아이디.
   * @return PaymentInfo
   */
  public PaymentInfo setItemId(String itemId) {
    this.itemId = itemId;
    return this;
  }

  /**
   * Set the maximum number of purchases per purchase; negative values become 0.
   * 1회 구매 시 최대 구매 수량을 설정함.
   *
   * @param maxQuantity Maximum number of purchases.
   *                    최대 구매 수량.
   * @return PaymentInfo
   */
  public PaymentInfo setMaxQuantity(int maxQuantity) {
    // Negative values are clamped: setMaxQuantity(-3) stores 0.
    this.maxQuantity = Math.max(0, maxQuantity);
    return this;
  }

  /**
   * Set extra information.
   * 추가 정보를 설정함.
   *
   * @param meta Extra information.
   * @return PaymentInfo
   */
  public PaymentInfo setMeta(JSONObject meta) {
    this.meta = meta;
    return this;
  }

  /**
   * Set whether purchases with an order quantity of two or more are allowed.
   * 주문 수량이 2 이상인 구매를 허용할 지 말 지를 설정함.
   *
   * @param multiQuantityEnabled Whether multiple quantities are allowed.
   *                             여러 수량 구매 허용 여부.
   * @return PaymentInfo
   */
  public PaymentInfo setMultiQuantityEnabled(boolean multiQuantityEnabled) {
    this.multiQuantityEnabled = multiQuantityEnabled;
    return this;
  }

  /**
   * Set the application product ID.
   * 애플리케이션 상품 아이디를 설졍함.
   *
   * @param productId Application product ID.
   *                  애플리케이션 상품 아이디.
   * @return PaymentInfo
   */
  public PaymentInfo setProductId(String productId) {
    this.productId = productId;
    return this;
  }

  /**
   * Set the quantity of the product the user will purchase; values below 1 become 1.
   * 사용자가 구매할 상품의 수량을 설정함.
   *
   * @param quantity The quantity of the product the user will purchase.
   *                 사용자가 구매할 상품의 수량.
   * @return PaymentInfo
   */
  public PaymentInfo setQuantity(int quantity) {
    // Values below 1 are clamped: setQuantity(0) or setQuantity(-5) stores 1, so the quantity is
    // never below 1.
    this.quantity = Math.max(1, quantity);
    return this;
  }

  /**
   * An object containing the payload for the receipt.
   * 영수증에 추가될 정보를 담고 있는 객체를 설정함.
   *
   * @param servicePayload  An object containing the payload to be added to the receipt.
   *                 영수증에 추가될 정보를 담고 있는 객체.
   * @return PaymentInfo
   */
  public PaymentInfo setServicePayload(JSONObject servicePayload) {
    this.servicePayload = servicePayload;
    return this;
  }

  /**
   * Set user ID.
   * 사용자 아이디를 설정함.
   *
   * @param userId User ID.
   * @return PaymentInfo
   */
  public PaymentInfo setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  @NonNull
  @Override
  public String toString() {
    // The meta and service payload contents are left out of the string, which shows "hidden" in
    // their place.
    return "productId:" + productId + ", userId:" + userId + ", meta:hidden, servicePayload:hidden, itemId:" + itemId + ", characterId:" + characterId + ", isServerless:" + isServerless + ", quantity:" + quantity + ", maxQuantity:" + maxQuantity + ", multiQuantityEnabled:" + multiQuantityEnabled + ", inflowPath:" + inflowPath + ", inflowTransactionId:" + inflowTransactionId;
  }
}
