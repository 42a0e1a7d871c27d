/*
 * Policy model with private fields behind accessors: type, title, status, a term list and two
 * toast flags stored as ints but read as booleans; toString renders the whole object as JSON
 * through NXJsonUtil.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;

import java.util.Collections;
import java.util.List;

public class NXPPolicy
{
    private int type;
    private String title;
    private int status;
    private List<NXToyTerm> termsList;
    private int isAgreeToast;
    private int isDisagreeToast;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Only the stored value 1 reads as true; 0, 2 or -1 all read as false.
     */
    public boolean getIsAgreeToast()
    {
        return isAgreeToast == 1;
    }

    public boolean getIsDisagreeToast()
    {
        return isDisagreeToast == 1;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setTermsList(List<NXToyTerm> termsList)
    {
        this.termsList = termsList;
    }

    /**
     * A null list comes back as Collections.emptyList(), which cannot be modified, so callers can
     * iterate without a null check.
     */
    public List<NXToyTerm> getTermsList()
    {
        return (termsList != null) ? termsList : Collections.<NXToyTerm>emptyList();
    }

    @Override
    public String toString()
    {
        return NXJsonUtil.toJsonString(this);
    }
}
