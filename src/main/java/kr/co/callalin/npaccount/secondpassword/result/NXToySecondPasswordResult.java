/*
 * A generic second-password result with one authStatus field and no fixed request tag. Its
 * constructors chain like those of the other results, but the caller picks whether NXToyResult
 * receives a tag at all: the three-argument form passes none, while the four-argument form
 * forwards the one given.
 */
package kr.co.callalin.npaccount.secondpassword.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToySecondPasswordResult extends NXToyResult {

    public NXToySecondPasswordResult.ResultSet result = new NXToySecondPasswordResult.ResultSet();

    public NXToySecondPasswordResult(){
        this(0, "");
    }

    public NXToySecondPasswordResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    /**
     * This calls NXToyResult without a tag, so the no-argument and two-argument constructors also
     * end here untagged.
     */
    public NXToySecondPasswordResult(int errorCode, String errorMessage, String path) {
        super(errorCode, errorMessage, path);
    }

    /**
     * This is the only path that attaches a request tag, and the caller supplies it.
     */
    public NXToySecondPasswordResult(int errorCode, String errorMessage, String path,int requestTag) {
        super(errorCode, errorMessage, path,requestTag);
    }

    public class ResultSet extends NXClassInfo {
        public int authStatus;


    }
}
