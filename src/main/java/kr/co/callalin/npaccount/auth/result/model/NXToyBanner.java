/*
 * Banner model: image and landing URLs with their info strings and int type codes, button text and
 * optional community targets. The nested NXToyBannerLandType turns an int landType or imgLandType
 * into a constant, with NONE for unknown numbers.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NXToyBanner extends NXClassInfo
{
    public enum NXToyBannerLandType
    {
        OPEN_URL(0),
        META(1),
        NONE(2),
        WEB_VIEW(3),
        NOTICE(4),
        COMMUNITY(5),
        SURVEY(6);

        private final int value;
        NXToyBannerLandType(final int value)
        {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String) with an int lookup; any unmatched number, e.g. 7,
         * falls back to NONE, so it never returns null.
         */
        public static NXToyBannerLandType valueOf(int value)
        {
            NXToyBannerLandType[] enums = NXToyBannerLandType.values();
            for(NXToyBannerLandType temp : enums)
            {
                if(temp.value == value)
                {
                    return temp;
                }
            }
            return NXToyBannerLandType.NONE;
        }

        public int getValue()
        {
            return this.value;
        }
    }
    /**
     * Not static, so each instance is tied to an enclosing NXToyBanner.
     */
    public class NXToyBannerCommunity extends NXClassInfo {
        public String alias;
        public long communityId;
        public List<String> country;
        public long threadId;
    }

    public int sn;
    public String bannerName;
    public String imgURL;
    public String landURL;
    public String landInfo;
    public int landType;
    public String imgLandURL;
    public String imgLandInfo;
    public int imgLandType;
    public String buttonText;
    public NXToyBannerCommunity community;
    public NXToyBannerCommunity imgCommunity;
}
