package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One item of the customer service info.
 */
public class NXToyCustomerServiceItemInfo extends NXClassInfo {
}
