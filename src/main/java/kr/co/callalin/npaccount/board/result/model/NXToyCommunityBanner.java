/*
 * Holds one community banner as plain public fields, with a nested enum that turns a link-type
 * name into a constant and a check for whether the banner has any image to show.
 */
package kr.co.callalin.npaccount.board.result.model;

import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

public class NXToyCommunityBanner {
    public long bannerId;
    public String title;
    public String horizontalImageUrl;
    public String verticalImageUrl;
    public String osType;
    public String startDate;
    public String endDate;
    public String exposureType;
    public String linkType;
    public String linkValue;

    public enum NXToyCommunityBannerLinkType {
        WEB_LINK(0),
        THREAD(1),
        BOARD(2),
        META(3),
        CUSTOM_VIEW(4),
        NONE(5);

        private int value;

        private NXToyCommunityBannerLinkType(int value) {
            this.value = value;
        }

        /**
         * Returns the numeric code as text, not the name, so WEB_LINK gives "0" and NONE gives
         * "5".
         */
        public String getValue() {
            return String.valueOf(this.value);
        }

        @Nullable
        public static NXToyCommunityBannerLinkType valueOrNullOf(String name) {
            if (NXStringUtil.isNull(name)) {
                return null;
            }
            for (NXToyCommunityBannerLinkType e: NXToyCommunityBannerLinkType.values()) {
                if (name.equals(e.name())) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Empty only when both image URLs are null or empty; either one alone keeps the banner
     * showable.
     */
    public boolean isEmptyBanner() {
        return NXStringUtil.isNullOrEmpty(horizontalImageUrl) && NXStringUtil.isNullOrEmpty(verticalImageUrl);
    }
}
