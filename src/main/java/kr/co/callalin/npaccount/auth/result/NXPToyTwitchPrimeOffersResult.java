/*
 * Holds a reply listing NXPToyTwitchPrimeOffer entries in ResultSet. Each constructor reaches the
 * three-argument one, which passes the GetTwitchPrimeOffers tag to NXToyResult and creates result,
 * leaving offers null.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPToyTwitchPrimeOffer;

public class NXPToyTwitchPrimeOffersResult extends NXToyResult {

    public ResultSet result;

    public NXPToyTwitchPrimeOffersResult()
    {
        // Defaults to code 0 with empty message strings.
        this(0, "", "");
    }

    public NXPToyTwitchPrimeOffersResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPToyTwitchPrimeOffersResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.GetTwitchPrimeOffers.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public List<NXPToyTwitchPrimeOffer> offers;
    }
}
