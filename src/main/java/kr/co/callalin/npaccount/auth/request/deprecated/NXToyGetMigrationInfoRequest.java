/*
 * Builds a POST request to the get-migration-info path carrying a current long value and a stored
 * value with its type, and names NXToyMigrationInfoResult as the response type. That result type
 * holds a current and a stored migration data entry, matching the two inputs.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationInfoResult;

public class NXToyGetMigrationInfoRequest extends NXToyBoltRequest {

    public NXToyGetMigrationInfoRequest(long current, String stored, String storedType) {
        // COMMON is passed for both crypto type arguments, unlike the NPSN requests elsewhere in
        // this package.
        super(
                NXToySessionManager.getInstance().getAuthRequestCredential()
                , NXToyCryptoType.COMMON
                , NXToyCryptoType.COMMON
        );
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getMigrationInfo.nx");

        HashMap<String, Object> messageMap = new HashMap<String, Object>();
        // current is a primitive long boxed to Long, so its map value is never null; stored and
        // storedType may be null.
        messageMap.put("current", current);
        messageMap.put("stored", stored);
        messageMap.put("storedType", storedType);
        super.setMessageBody(messageMap);

        super.setResultClass(NXToyMigrationInfoResult.class);
    }
}
