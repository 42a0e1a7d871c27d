package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One image of a promotion banner.
 */
public class NXToyConditionalBannerImage extends NXClassInfo {
}
