/*
 * Holds one encrypt string in a nested ResultSet. No request tag is passed: the three-argument
 * constructor uses the parent's tagless constructor, so the tag is whatever that constructor
 * leaves.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNXKEncryptResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo
    {
        public String encrypt;
    }

    public NXToyNXKEncryptResult()
    {
        this(0, "", "");
    }

    public NXToyNXKEncryptResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyNXKEncryptResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage);
    }
}
