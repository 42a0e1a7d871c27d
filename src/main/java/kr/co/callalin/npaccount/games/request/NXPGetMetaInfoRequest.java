package kr.co.callalin.npaccount.games.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;

/**
 * Load meta information.
 */
public class NXPGetMetaInfoRequest extends NXPToyGamesRequest
{
    /**
     * NXPGetMetaInfoRequest
     *
     * @param guid User unique ID.
     * @param worldId World ID.
     * @param characterId Character ID.
     */
    public NXPGetMetaInfoRequest(String guid, String worldId, String characterId)
    {
        // These are the same three keys that the create request sends, so a get call finds the
        // record stored under that triple.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("npsn", guid);
        messageBody.put("worldId", worldId);
        messageBody.put("characterId", characterId);

        super.setMessageBody(messageBody);

        super.setResultClass(NXPGameMetaInfoResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getMetaInfo";
    }
}
