/*
 * Holds the banner list one level down, under result.bannerList, and tags every instance
 * GetBannerList through the constructor chain.
 */
package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

/**
 * The banners of a group code, tagged GetBannerList.
 */
public class NXToyBannerListResult extends NXToyResult {
    /**
     * Initialized, so a freshly built result has an empty ResultSet and list rather than null.
     */
    public ResultSet result = new ResultSet();

    /**
     * A non-static inner class, so each ResultSet is tied to an enclosing result instance.
     */
    public class ResultSet extends NXClassInfo {
        public List<NXToyBanner> bannerList = new ArrayList<>();
    }

    public NXToyBannerListResult() {
        // Defaults to code 0 with empty text; the detail is always empty.
        this(0, "");
    }

    public NXToyBannerListResult(int errorCode, String errorText) {
        super(errorCode, errorText, "", NXToyRequestTag.GetBannerList.getValue());
    }
}
