package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Coupon info returned with a coupon pin.
 */
public class NXToyCouponInfo extends NXClassInfo {
}
