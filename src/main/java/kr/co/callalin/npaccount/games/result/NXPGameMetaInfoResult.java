package kr.co.callalin.npaccount.games.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/**
 * Result of the get and create meta info requests: the server's meta record under "result".
 */
public class NXPGameMetaInfoResult extends NXToyResult {
    /**
     * Starts with an empty record, so result is not null unless something assigns null to it.
     */
    public NXPGameMetaInfo result = new NXPGameMetaInfo();

    public NXPGameMetaInfoResult() {
        super();
    }

    public NXPGameMetaInfoResult(int code, String message, String errorMessage, int requestTag) {
        super(code, message, errorMessage, requestTag);
    }
}
