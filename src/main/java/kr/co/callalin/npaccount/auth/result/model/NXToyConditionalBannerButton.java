/*
 * Button model for a conditional banner: int link id and type, four edge positions, pid, meta, URL
 * and URL scheme strings, and an optional community target.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class NXToyConditionalBannerButton extends NXClassInfo
{
    /**
     * Static, unlike the community class in NXToyBanner, so it can be created without an enclosing
     * button.
     */
    public static class NXToyConditionalBannerCommunity extends NXClassInfo
    {
        public String alias;
        public long communityId;
        public List<String> country;
        public long threadId;
    }


    public int linkId;
    public int bottom;
    public int right;
    public int type;
    public String pid;
    public String meta;
    public int top;
    public String urlScheme;
    public String url;
    public int left;
    public NXToyConditionalBannerCommunity community;
}
