/*
 * Holds one permission entry: a fixed name, an optional group and description, and a grant result
 * that starts at -1 until setGrantResult stores an outcome.
 */
package kr.co.callalin.mdev.android.permission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NXPPermission {
    /**
     * @deprecated
     */
    @Deprecated
    public static final int PERMISSION_OPTIONAL = 0;
    /**
     * @deprecated
     */
    @Deprecated
    public static final int PERMISSION_REQUIRED = 1;

    /**
     * Final, and the same string that NXPRequestPermissionInfo.Builder uses as this entry's map
     * key.
     */
    private final String name;
    private String groupName;
    /**
     * Stays -1 until setGrantResult is called, and NXPRequestPermissionInfo copies this value into
     * its results array.
     */
    private int grantResult = -1;
    private String description;


    // ----- construct -----

    public NXPPermission(@NonNull String name){
        // Passes a null description. Both constructors leave groupName null until setGroupName is
        // called.
        this(name, null);
    }

    public NXPPermission(@NonNull String name, @Nullable String description) {
        this.name = name;
        this.description = description;
    }


    // ----- getter, setter -----

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getGroupName() {
        return groupName;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public int getGrantResult() {
        return grantResult;
    }

    public void setDescription(@Nullable String description){
        this.description = description;
    }

    public void setGroupName(@Nullable String groupName) {
        this.groupName = groupName;
    }

    public void setGrantResult(int grantResult) {
        this.grantResult = grantResult;
    }

    // ----- toString -----

    @NonNull
    @Override
    public String toString() {
        return "NXPPermission[" +
                "name: " + name +
                ", groupName: " + groupName +
                ", description: " + description +
                ", grantResult: " + grantResult + "]";
    }

}
