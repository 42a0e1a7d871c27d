package kr.co.callalin.npaccount.games.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;

/**
 * Load the meta information of several users at once.
 */
public class NXPGetMetaInfoListByNpsnsRequest extends NXPToyGamesRequest
{
    /**
     * @param npsns npsns of the users whose meta information is loaded.
     */
    public NXPGetMetaInfoListByNpsnsRequest(List<String> npsns)
    {
        // The server takes the list under "npsns". It is put in as given, so an empty list is sent
        // as is.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("npsns", npsns);

        super.setMessageBody(messageBody);

        // The reply is parsed into NXPGameMetaInfoListResult, which is keyed by npsn.
        super.setResultClass(NXPGameMetaInfoListResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getMetaInfoListByNpsns";
    }
}
