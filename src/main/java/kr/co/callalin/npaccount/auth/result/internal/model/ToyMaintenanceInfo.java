/*
 * Maintenance notice model: category, start and finish times, a utc string, title, detail type and
 * lists of countries, OS values, game servers and packages, with package entries held in a private
 * nested class.
 */
package kr.co.callalin.npaccount.auth.result.internal.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

public class ToyMaintenanceInfo extends NXClassInfo
{
    private class ToyMaintenancePackageInfo
    {
        public String pkg;
        public String mk;
    }

    public int category;
    public long startTime;
    public long finishTime;
    public String utc;
    public String title;
    public List<String> country;
    public List<String> os;
    public List<String> gameServers;
    public int detailType;
    public List<ToyMaintenancePackageInfo> packages;
}
