/*
 * Holds the response of the get-policy call under the GetPolicy tag, exposing a list of
 * NXToyPolicy entries. The no-argument and two-argument constructors chain to the three-argument
 * one, using 0 and empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;

public class NXToyPolicyResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {

        /**
         * The list is null until filled, so an absent list and an empty one are separate cases to
         * check.
         */
        public List<NXToyPolicy> policy;
    }

    public NXToyPolicyResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyPolicyResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyPolicyResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.GetPolicy.getValue()
        );

        result = new ResultSet();
    }
}
