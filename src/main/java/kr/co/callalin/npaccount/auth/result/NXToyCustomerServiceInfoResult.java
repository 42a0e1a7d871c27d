/*
 * Holds the outcome of a customer-service info request: the inherited code and messages plus a
 * ResultSet with a title, rating, company details, phone number and two lists, tagged with
 * NXToyRequestTag.GetSvcInfoForCS. The shorter constructors chain into the three-argument one and
 * fill any missing message with an empty string.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyCustomerServiceItemInfo;

public class NXToyCustomerServiceInfoResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    /**
     * This is a non-static inner class, so each ResultSet is bound to an enclosing result, as the
     * field initializer above creates it. Both list fields stay null until assigned.
     */
    public class ResultSet extends NXClassInfo
    {
        public String title;
        public String grbRating;
        public String company;
        public String companyNo;
        public String tel;
        public List<String> grbField;
        public List<NXToyCustomerServiceItemInfo> items;
    }

    public NXToyCustomerServiceInfoResult()
    {
        // The default gives code 0 with an empty message and an empty error message.
        this(0, "", "");
    }

    public NXToyCustomerServiceInfoResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyCustomerServiceInfoResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetSvcInfoForCS.getValue());
    }
}
