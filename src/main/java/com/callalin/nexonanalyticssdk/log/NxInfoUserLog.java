/*
 * Info_User log entry whose body is a copy of the map built by the NxInfoUser singleton;
 * createLogBody returns false and sets no body when that data is empty or the built map is null.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;

public class NxInfoUserLog extends NxLog {

    private String infoUserKey;
    private Object infoUserValue;

    public NxInfoUserLog() {
        super(true, "Info_User", 2);
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxInfoUserLog");
        NxInfoUser infoUser = NxInfoUser.getInstance();

        // Returning false leaves the body unset, so NxLog.createLog on this entry would also
        // return false, because it needs a non-empty body.
        if (infoUser.isEmptyInfoUserData() == true) {
            NxLogcat.d("Info User Body is empty. Unable to create Info_User Log.");
            return false;
        }

        Map<String, Object> info = infoUser.makeUpInfoUser();

        if ( null == info ) {
            return false;
        }

        // The copy separates the body from the map returned by makeUpInfoUser, so adding or
        // removing keys in one map does not change the other.
        super.setLogBody(new HashMap<>(info));
        return true;
    }

    public String getInfoUserKey() {
        return infoUserKey;
    }

    public Object getInfoUserValue() {
        return infoUserValue;
    }

    public void setInfoUserKey(String infoUserKey) {
        this.infoUserKey = infoUserKey;
    }

    public void setInfoUserValue(Object infoUserValue) {
        this.infoUserValue = infoUserValue;
    }
}
