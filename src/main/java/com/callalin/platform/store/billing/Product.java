package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionProductInterface;

import java.util.Map;

import org.json.JSONObject;

/**
 * A class that stores product information registered in Store.
 * 상점에 등록된 상품 정보를 저장하는 클래스.
 */
public class Product {
  /**
   * Transient, so JSON serialization in toString leaves out the vendor object.
   */
  private transient ProductInterface productDetail;

  private String type;
  private String localizedDescription;
  private String localizedPrice;
  private String localizedTitle;
  private long priceAmountMicros;
  private String priceCurrencyCode;
  private String productId;
  private boolean valid;

  /**
   * A null detail produces an invalid product with null strings, unlike the no-argument
   * constructor, which uses empty strings.
   */
  public Product(ProductInterface productDetail) {
    if (productDetail != null) {
      this.productDetail = productDetail;
      this.type = productDetail.getType();
      this.localizedDescription = productDetail.getDescription();
      this.localizedPrice = productDetail.getPrice();
      this.localizedTitle = productDetail.getTitle();
      this.priceAmountMicros = productDetail.getPriceAmountMicros();
      this.priceCurrencyCode = productDetail.getPriceCurrencyCode();
      this.productId = productDetail.getProductId();
      this.valid = true;
    } else {
      this.valid = false;
      this.priceAmountMicros = 0;
    }
  }

  /**
   * Product constructor with empty values.
   * 빈 값으로 구성된 상품 생성자.
   */
  public Product() {
    this.productDetail = null;

    type = "";
    localizedDescription = "";
    localizedPrice = "";
    localizedTitle = "";
    priceCurrencyCode = "";
    productId = "";

    valid = false;
  }

  /**
   * Product constructor.
   * 상품 생성자.
   *
   * @param productId  Product ID.
   *                   상품 ID.
   */
  public Product(String productId) {
    // This constructor only sets the ID and the validity flag. The other string fields stay null,
    // and isValid() is false.
    this.productId = productId;
    valid = false;
    priceAmountMicros = 0;
  }

  /**
   * Localized description of the product registered in the store.
   * 상점에 등록된 해당 상품에 대한 지역화된 설명.
   *
   * @return Localized description of the product registered in the store.
   *         상점에 등록된 해당 상품에 대한 지역화된 설명.
   */
  public String getLocalizedDescription() {
    return localizedDescription;
  }

  /**
   * Localized price of the product registered in the store.
   * 상점에 등록된 해당 상품에 대한 지역화된 가격.
   *
   * @return Localized price of the product registered in the store.
   *         상점에 등록된 해당 상품에 대한 지역화된 가격.
   */
  public String getLocalizedPrice() {
    return localizedPrice;
  }

  /**
   * Localized name of the product registered in the store.
   * 상점에 등록된 제품의 현지화된 이름.
   *
   * @return Localized name of the product registered in the store.
   *         상점에 등록된 제품의 현지화된 이름.
   */
  public String getLocalizedTitle() {
    return localizedTitle;
  }

  /**
   * Original product detail JSON received from the vendor.
   * 벤더에서 수신된 원본 상품 정보 Json.
   *
   * @return Original product detail JSON, or null if there is no product detail.
   *         원본 상품 정보 Json, 상품 정보가 없으면 null.
   *
   * @see ProductInterface
   */
  public JSONObject getOriginalProductDetailJson() {
    // Returns null for products built without vendor details.
    return productDetail == null ? null : productDetail.toJson();
  }

  /**
   * Price amount of the product registered in the store, in micro-units.
   * 상점에 등록된 해당 상품에 대한 가격(100만 분의 1 단위).
   *
   * @return Price amount of the product registered in the store, in micro-units.
   *         상점에 등록된 해당 상품에 대한 가격(100만 분의 1 단위).
   */
  public long getPriceAmountMicros() {
    return priceAmountMicros;
  }

  /**
   * Currency information corresponding to the price information of the product registered in the store.
   * 상점에 등록된 해당 상품에 대한 가격 정보의 대응하는 통화(Currency) 정보.
   *
   * @return Currency information corresponding to the price information of the product registered in the store.
   *         상점에 등록된 해당 상품에 대한 가격 정보의 대응하는 통화(Currency) 정보.
   */
  public String getPriceCurrencyCode() {
    return priceCurrencyCode;
  }

  /**
   * Product ID registered in the store.
   * 상점에 등록된 해당 상품에 대한 상점 아이디.
   *
   * @return Product ID registered in the store.
   *         상점에 등록된 해당 상품에 대한 상점 아이디.
   */
  public String getProductId() {
    return productId;
  }

  /**
   * Subscription sales policy.
   * 구독 판매 정책.
   *
   * @return Subscription sales policy.
   * @see SubscriptionProductInterface
   */
  @Nullable
  public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
    // Only subscription product details carry introductory offers. In-app or missing details give
    // null.
    if (productDetail instanceof SubscriptionProductInterface) {
      return ((SubscriptionProductInterface) productDetail).getSubscriptionIntroductory();
    }

    return null;
  }

  /**
   * subscription term.
   * 구독 기간.
   *
   * @return subscription term.
   *         구독 기간.
   */
  @Nullable
  public BillingPeriod getSubscriptionPeriod() {
    // Null unless the product was built from subscription details.
    if (productDetail instanceof SubscriptionProductInterface) {
      return ((SubscriptionProductInterface) productDetail).getSubscriptionPeriod();
    }

    return null;
  }

  /**
   * Type of product registered in the store.
   * 상점에 등록된 해당 상품의 타입.
   *
   * @return Type of product registered in the store.
   *         상점에 등록된 해당 상품의 타입.
   */
  public String getType() {
    return type;
  }

  /**
   * Check if the product is valid at the vendor.
   * 해당 상품이 벤더에서 유효한 지 확인함.
   *
   * @return Check if the product is valid at the vendor.
   *         해당 상품이 벤더에서 유효한 지 확인함.
   */
  public boolean isValid() {
    return valid;
  }

  @NonNull
  @Override
  public String toString() {
    return Product.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
  }
}
