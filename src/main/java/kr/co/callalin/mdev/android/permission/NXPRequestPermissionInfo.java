/*
 * Carries the permissions to request, keyed by name in insertion order, and turns them into
 * parallel name and grant-result arrays. A Builder collects names through addPermission, and build
 * hands its map to the new instance. Several deprecated builder setters are kept only so callers
 * compile and do nothing.
 */
package kr.co.callalin.mdev.android.permission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Set;

public class NXPRequestPermissionInfo {
    private String title;
    private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;


    public NXPRequestPermissionInfo(Builder builder) {
        this.title = builder.title;
        // The builder's map is shared, not copied, so addPermission calls on the same Builder
        // after build also change this instance.
        this.requestPermissionsHashMap = builder.requestPermissionsHashMap;
    }

    @Nullable
    public LinkedHashMap<String, NXPPermission> getRequestPermissionsHashMap() {
        return requestPermissionsHashMap;
    }

    public int getSize() {

        return requestPermissionsHashMap == null ? 0 : requestPermissionsHashMap.size();
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @NonNull
    public String[] toArrayRequestPermissions() {
        if (requestPermissionsHashMap == null || requestPermissionsHashMap.isEmpty()) {
            return new String[0];
        }

        Set<String> set = requestPermissionsHashMap.keySet();
        // Key order is insertion order, so index i here matches index i of
        // toArrayRequestPermissionResults. For example, adding A then B gives [A, B] here and
        // [result of A, result of B] there.
        return set.toArray(new String[set.size()]);
    }

    @NonNull
    public int[] toArrayRequestPermissionResults() {
        if (requestPermissionsHashMap == null || requestPermissionsHashMap.isEmpty()) {
            return new int[0];
        }

        int[] permissionResults = new int[requestPermissionsHashMap.size()];
        int i = 0;
        // addPermission never stores null values, so each slot is filled in key order. A slot that
        // is not filled keeps 0.
        for (NXPPermission permission : requestPermissionsHashMap.values()) {
            if (permission != null) {
                permissionResults[i] = permission.getGrantResult();
                i++;
            }
        }
        return permissionResults;

    }


    @NonNull
    @Override
    public String toString() {
        return "title: " + this.title +
                ", permissions: " + requestPermissionsHashMap.toString();
    }


    public static class Builder {
        private String title;
        /**
         * Created with the builder and never reassigned inside Builder, so the null checks in
         * addPermission pass for any builder made this way.
         */
        private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap = new LinkedHashMap<>();

        /**
         * @deprecated
         */
        @Deprecated
        @NonNull
        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        /**
         * @deprecated
         */
        @Deprecated
        @NonNull
        public Builder setCautionText(@Nullable String cautionText) {
            // Accepted and ignored. Among the deprecated setters, only setTitle stores anything.
            return this;
        }

        /**
         * @deprecated
         */
        @Deprecated
        @NonNull
        public Builder setVisiblePrefix(boolean visiblePrefix) {
            return this;
        }

        /**
         * @deprecated
         */
        @Deprecated
        @NonNull
        public Builder setVisibleImage(boolean visibleImage) {
            return this;
        }

        @NonNull
        public Builder addPermission(@NonNull String permissionName) {
            if (requestPermissionsHashMap != null) {
                // Adding a name that is already present replaces its entry with a fresh one, which
                // drops any description or grant result, but the name keeps its original position
                // in the order.
                requestPermissionsHashMap.put(permissionName, new NXPPermission(permissionName));
            }

            return this;
        }

        /**
         * @deprecated
         */
        @Deprecated
        @NonNull
        public Builder addPermission(@NonNull String permissionName, int requestType) {

            // requestType is ignored and the entry gets no description.
            return addPermission(permissionName);
        }

        /**
         * @deprecated
         */
        @Deprecated
        @NonNull
        public Builder addPermission(@NonNull String permissionName, int requestType, @Nullable String permissionDescription) {
            if (requestPermissionsHashMap != null) {
                // requestType is ignored here too; only the description is stored.
                requestPermissionsHashMap.put(permissionName, new NXPPermission(permissionName, permissionDescription));
            }

            return this;
        }

        @NonNull
        public NXPRequestPermissionInfo build() {

            return new NXPRequestPermissionInfo(this);
        }
    }
}
