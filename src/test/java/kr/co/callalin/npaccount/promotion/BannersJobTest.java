/*
 * Asks the account for the banners of group 7 and waits for the callback through
 * ExampleSetup.await. It then checks the example server's answer: no error, two banners, and 701
 * as the first banner's sn.
 */
package kr.co.callalin.npaccount.promotion;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;

@RunWith(RobolectricTestRunner.class)
public class BannersJobTest {

    @Test
    public void bannersOfAGroupAreListed() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // The cast relies on getBanners handing its callback an NXToyBannerListResult,
            // although await is typed to the base NXToyResult.
            NXToyBannerListResult banners = (NXToyBannerListResult) setup.<NXToyResult>await(done -> setup.account().getBanners(7, done::accept));
            assertEquals(0, banners.errorCode);
            assertEquals(2, banners.result.bannerList.size());
            assertEquals(701, banners.result.bannerList.get(0).sn);
        }
    }
}
