/*
 * Holds one service-restriction notice: a broad category, a detailed type, and a start and finish
 * time. Both codes are turned from raw integers into enum constants when the object is built. The
 * SerializedName values on the constants let Gson map the same numeric codes when the enums are
 * read from JSON.
 */
package kr.co.callalin.npaccount.maintenance;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPToyServiceMaintenanceData  extends NXClassInfo {
    public enum Category {
        @SerializedName("1") Maintenance(1),
        @SerializedName("2") CountryBlock(2),
        @SerializedName("3") ArenaCountryBlock(3),
                ;

        private int value;
        Category(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Finds a constant by its numeric code by scanning values() one by one. An unknown code
         * such as 5 gives null instead of throwing, unlike the String-based valueOf.
         */
        @Nullable
        public static Category valueOf(int value)
        {
            for(Category type : Category.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum DetailType {
        @SerializedName("10") GameService(10),                  // 게임 서비스 점검
        @SerializedName("11") GameServer(11),                   // 게임 서버 점검
        @SerializedName("20") CountryBlock(20),
        @SerializedName("21") ArenaCountryBlock(21),
                ;

        private int value;
        DetailType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Uses the same scan as Category.valueOf, so 11 returns GameServer and 12 returns null.
         */
        @Nullable
        public static DetailType valueOf(int value)
        {
            for(DetailType type : DetailType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }


    public final Category category;
    public final DetailType detailType;
    public final long startTime;
    public final long finishTime;

    /**
     * A code that matches no constant leaves category or detailType null. startTime and finishTime
     * are stored without any check.
     */
    public NXPToyServiceMaintenanceData(int category, int detailType, long startTime, long finishTime) {
        this.category = Category.valueOf(category);
        this.detailType = DetailType.valueOf( detailType);
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

}
