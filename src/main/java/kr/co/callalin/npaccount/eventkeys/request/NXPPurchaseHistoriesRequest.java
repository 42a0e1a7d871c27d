/*
 * Describes a GET of one user's purchase histories from the store server, sending the store ticket
 * as a header and parsing the reply into NXPEventKeysPurchaseHistoriesResult.
 */
package kr.co.callalin.npaccount.eventkeys.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysPurchaseHistoriesResult;

public class NXPPurchaseHistoriesRequest extends NXToyStoreRequest {
    public NXPPurchaseHistoriesRequest(String guid) {
        super();
        super.setMethod(NXToyRequestMethod.GET);
        // The guid goes into the path as the npsn query value, exactly as passed in.
        super.addPathToHttpURL("/sdk/v1/histories?npsn=" + guid);
        Map<String, String> header = new ArrayMap<>();
        header.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(header);
        super.setResultClass(NXPEventKeysPurchaseHistoriesResult.class);
    }
}
