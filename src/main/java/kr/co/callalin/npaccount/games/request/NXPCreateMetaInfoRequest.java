package kr.co.callalin.npaccount.games.request;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;

/**
 * Create meta information.
 */
public class NXPCreateMetaInfoRequest extends NXPToyGamesRequest
{
    /**
     * NXPCreateMetaInfoRequest
     *
     * @param guid User unique ID.
     * @param worldId Game world ID.
     * @param characterId Character ID.
     * @param meta Meta information to be stored in the server.
     */
    public NXPCreateMetaInfoRequest(String guid, String worldId, String characterId
            , Map<String, String> meta)
    {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("npsn", guid);
        requestBody.put("worldId", worldId);
        requestBody.put("characterId", characterId);

        // The "meta" key is left out entirely when meta is null, rather than being sent as a null
        // value.
        if (meta != null) {
            requestBody.put("meta", meta);
        }

        // The body is keyed by "npsn", but the value sent is the guid parameter.
        super.setMessageBody(requestBody);

        super.setResultClass(NXPGameMetaInfoResult.class);
    }

    /**
     * The parent constructor runs before this class's constructor and calls this method, so it
     * must return a constant and must not depend on instance fields.
     */
    @Override
    protected String getEndPoint() {
        return "createMetaInfo";
    }
}
