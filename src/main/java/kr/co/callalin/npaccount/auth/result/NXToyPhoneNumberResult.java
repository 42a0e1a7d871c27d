/*
 * Wraps a single phoneNumber string in a nested ResultSet. The constructors pass no request tag
 * and end in the parent's tagless three-argument constructor.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyPhoneNumberResult extends NXToyResult{
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo
    {
        /**
         * Null until assigned.
         */
        public String phoneNumber;
    }


    public NXToyPhoneNumberResult()
    {
        this(0, "", "");
    }

    public NXToyPhoneNumberResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyPhoneNumberResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage);
    }
}
