package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One option of a promotion banner.
 */
public class NXToyConditionalBannerOption extends NXClassInfo {
}
