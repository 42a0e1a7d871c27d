package kr.co.callalin.npaccount.games.request;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Delete meta information.
 */
public class NXPDeleteMetaInfoRequest extends NXPToyGamesRequest
{
    /**
     * Constructor of delete meta information request.
     *
     * @param guid User unique ID.
     * @param worldId World ID.
     * @param characterId Character ID.
     */
    public NXPDeleteMetaInfoRequest(String guid, String worldId, String characterId)
    {
        // The key set matches the get request; only the endpoint and the result class differ.
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("npsn", guid);
        messageBody.put("worldId", worldId);
        messageBody.put("characterId", characterId);

        super.setMessageBody(messageBody);

        // The plain NXToyResult is used because deletion returns no meta payload to parse.
        super.setResultClass(NXToyResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "deleteMetaInfo";
    }
}
