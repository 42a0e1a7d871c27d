/*
 * Promotion banner model: placement, size, opacity, rotation, frequency and segment settings, plus
 * lists of buttons, options and images. Its nested enum maps button type numbers 0 to 11 to
 * constants and back.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NXToyBannerPromotion extends NXClassInfo {
    public List<NXToyConditionalBannerButton> buttonList;
    public int bottom;
    public int bannerId;
    public String bannerName;
    public int maximum;
    public float opacity;
    public int right;
    public int frequency;
    public int segmentId;
    public String segmentName;
    public int rotation;
    public List<NXToyConditionalBannerOption> optionList;
    public int left;
    public int touchEvent;
    public int top;
    public int height;
    public List<NXToyConditionalBannerImage> imgList;
    public int width;

    public enum NXToyPromotionBannerButtonType {
        META_PURCHASED(0),
        META(1),
        URL(2),
        CLOSE_BUTTON(3),
        DO_NOT_SHOW_TODAY(4),
        URL_SCHEME_PURCHASED(5),
        URL_SCHEME(6),
        COMMUNITY(7),
        SURVEY(8),
        URL_BROWSER(9),
        DO_NOT_SHOW_ANYMORE(10),
        BYPASS_AUTH_URL(11);

        private final int value;

        NXToyPromotionBannerButtonType(final int value) {
            this.value = value;
        }

        /**
         * Linear scan by value; unlike NXToyBanner.NXToyBannerLandType.valueOf, an unmatched
         * number such as 12 or -1 returns null, so check before switching on the result.
         */
        public static NXToyPromotionBannerButtonType valueOf(int value) {
            NXToyPromotionBannerButtonType[] enums = NXToyPromotionBannerButtonType.values();
            for (NXToyPromotionBannerButtonType temp : enums) {
                if (temp.value == value) {
                    return temp;
                }
            }

            return null;
        }

        /**
         * Returns the number the constant was declared with, the reverse of valueOf(int).
         */
        public int getValue() {
            return this.value;
        }
    }
}
