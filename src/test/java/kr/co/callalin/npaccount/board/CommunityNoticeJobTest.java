/*
 * Asks the account for the batch notice of a given community and of an empty community id, and
 * then for the number of new records. The server's COMMUNITY_NEWS state supplies that number. Each
 * await is typed as NXToyResult and cast to the result class the call hands back.
 */
package kr.co.callalin.npaccount.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.board.result.NXExistBatchNoticeResult;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import standin.server.RoutesServices;

/** The community's batch notice (there is one for a community given) and its number of new records. */
@RunWith(RobolectricTestRunner.class)
public class CommunityNoticeJobTest {

    @Test
    public void batchNoticeOfACommunityAndItsNewRecords() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            // For community "12" the notice exists; for an empty id, two lines below, it does not.
            NXExistBatchNoticeResult notice = (NXExistBatchNoticeResult) setup.<NXToyResult>await(done -> account.fetchBatchNotice("12", done::accept));
            assertTrue(notice.result.isExist);
            NXExistBatchNoticeResult none = (NXExistBatchNoticeResult) setup.<NXToyResult>await(done -> account.fetchBatchNotice("", done::accept));
            assertFalse(none.result.isExist);

            setup.server.state.put(RoutesServices.COMMUNITY_NEWS, 4);
            // requestNewRecordNum takes the community as an int, unlike fetchBatchNotice, and
            // returns the count set in the server state just before.
            NXPCommunityAlarmInfoResult records = (NXPCommunityAlarmInfoResult) setup.<NXToyResult>await(done -> account.requestNewRecordNum(12, done::accept));
            assertEquals(4, records.result.newRecordNum);
        }
    }
}
