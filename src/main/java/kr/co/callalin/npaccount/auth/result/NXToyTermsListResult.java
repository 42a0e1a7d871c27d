/*
 * Carries a list of NXToyTerm objects for the GetTermsList request in a nested ResultSet. The
 * shorter constructors chain to the three-argument one with empty strings for missing messages.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * 약관 리스트 API 결과
 */
public class NXToyTermsListResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned, which differs from an empty list.
         */
        public List<NXToyTerm> terms;
    }

    public NXToyTermsListResult() {
        this(0, "", "");
    }

    public NXToyTermsListResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyTermsListResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetTermsList.getValue());
    }
}
