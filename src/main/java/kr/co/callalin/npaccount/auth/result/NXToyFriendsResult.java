/*
 * Wraps a friends response with two NXToyUserInfo lists and an int hasNext in a nested ResultSet.
 * The tagless constructors use GetFriends, while the four-argument one lets the same shape answer
 * another request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;

import java.util.List;

public class NXToyFriendsResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo
    {
        public List<NXToyUserInfo> friends;
        public List<NXToyUserInfo> invites;
        /**
         * An int, not a boolean, so it reads 0 until set.
         */
        public int hasNext;
    }

    public NXToyFriendsResult() {
        this(0, "", "");
    }

    public NXToyFriendsResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyFriendsResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetFriends.getValue());
    }

    /**
     * Passes aRequestTag straight to the parent instead of the GetFriends default.
     */
    public NXToyFriendsResult(int aCode, String aMessage, String aErrorMessage, int aRequestTag) {
        super(aCode, aMessage, aErrorMessage, aRequestTag);
    }

}
