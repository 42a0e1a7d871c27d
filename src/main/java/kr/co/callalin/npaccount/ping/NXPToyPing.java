/*
 * Measures network conditions to a set of hosts chosen by country and sends each measurement as a
 * log event. A static initializer loads two native libraries and records success in onLoaded, and
 * reportNetworkCondition does nothing unless that load worked. It picks the host list and passes
 * it to NXPingWorker, which runs on a new thread. For each host, the worker runs a report, reads
 * the JSON result, trims and normalizes it, and sends it.
 */
package kr.co.callalin.npaccount.ping;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.network.ping.NXPingBridge;

import kr.co.callalin.npaccount.stats.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPToyPing {

    /**
     * Set only in the static initializer. It stays false if either library fails to load, which
     * turns off all reporting.
     */
    private static boolean onLoaded = false;

    private static class NXPingWorker implements Runnable {
        private final String packageName;
        private final float sampleRate;
        private final String[] ips;
        private final String identifier;

        private NXPingWorker(String packageName, float sampleRate, String[] ips, String identifier) {
            this.packageName = packageName;
            this.sampleRate = sampleRate;
            this.ips = ips;
            this.identifier = identifier;
        }

        /**
         * Starts a new thread for each call, so measuring and sending happen off the caller's
         * thread.
         */
        static void work(String packageName, float sampleRate, String[] ips, String identifier) {
            new Thread(new NXPingWorker(packageName, sampleRate, ips, identifier)).start();
        }

        @Override
        public void run() {
            // The bridge is set up once per run, before any host is measured.
            NXPingBridge.init(packageName, identifier);
            for (String ip : ips) {
                ToyLog.dd("NXPToyPing icmpHost :" + ip + " result :" + NXPingBridge.report(ip, sampleRate));
                // Read right after the report call for the same host, so each pass of the loop
                // sends that host's result.
                String ResultString = NXPingBridge.getResult();
                ToyLog.dd("NXPToyPing ResultString : " + ResultString);

                try {

                    JSONObject pingReportJsonObject = new JSONObject(ResultString);

                    //전송 전 일부 항목 제거
                    pingReportJsonObject.remove("report_type");
                    pingReportJsonObject.remove("log_type");
                    pingReportJsonObject.remove("module_version");
                    pingReportJsonObject.remove("model");
                    pingReportJsonObject.remove("http_resource");
                    pingReportJsonObject.remove("os");
                    pingReportJsonObject.remove("project_id");

                    // The boolean all_succeeded is replaced with 1 or 0. A missing value becomes
                    // 0.
                    boolean allSucceeded = pingReportJsonObject.optBoolean("all_succeeded", false);
                    pingReportJsonObject.remove("all_succeeded");
                    pingReportJsonObject.put("all_succeeded", allSucceeded ? 1 : 0);

                    ResultString = pingReportJsonObject.toString();

                    ToyLog.dd("NXPToyPing SendNXLog ResultString : " + ResultString);
                    NXLog.getInstance().sendNXLog("NXLog_PingReport", ResultString);

                } catch (JSONException e) {
                    // A result that is not valid JSON is logged and skipped, and the loop moves on
                    // to the next host.
                    ToyLog.dd("NXPToyPing ResultString Json Parse error : " + e.toString());
                }
            }
        }
    }

    static {
        // The libraries load in this order. If the first fails, the second is not tried and
        // onLoaded stays false.
        try {
            System.loadLibrary("nxping");
            System.loadLibrary("nxping-wrapper");
            onLoaded = true;

        } catch (java.lang.RuntimeException runtimeExce) {
            ToyLog.dd("NXPToyPing " + " " + runtimeExce.toString());

        } catch (Exception e) {
            ToyLog.dd("NXPToyPing " + " " + e.toString());
        } catch (java.lang.UnsatisfiedLinkError e) {
            // Reached when a native library cannot be linked. UnsatisfiedLinkError is an Error,
            // not an Exception, so the two catches above do not cover it and it would otherwise
            // escape class initialization.
            ToyLog.dd("NXPToyPing " + " " + e.toString());
        }
    }

    /**
     * Maps the country to one of two host groups. Any country not listed falls to the default
     * branch and gets null, which makes the caller skip reporting.
     */
    private static String[] getIPsForCountry(NXLocale.COUNTRY country) {

        switch (country) {
            case Indonesia:
            case Thailand:
            case VietNam:
            case Taiwan:
            case HongKong:
            case India:
            case Japan:
            case Korea:
            case China:
            case Malaysia:
            case Philippines:
            case BruneiDarussalam:
            case Cambodia:
            case Macao:
            case Australia:
                // Each group's fixed list goes through hosts, so one setting can replace either
                // group.
                return hosts(new String[]{
                        "203.0.113.1",
                        "203.0.113.2",
                        "203.0.113.3",
                        "203.0.113.4",
                        "203.0.113.5"

                });
            case Russia:
            case Germany:
            case UnitedKingdomofGreatBritainandNorthernIreland:
            case Norway:
            case Sweden:
            case Finland:
            case UnitedStatesofAmerica:
            case Canada:
            case France:
            case Ireland:
            case Italy:
            case Ukraine:
            case Romania:
            case Greece:
            case Spain:
            case Portugal:
            case Turkey:
            case Netherlands:
            case Iran:
            case SouthAfrica:
            case SaudiArabia:
            case UnitedArabEmirates:
            case Venezuela:
            case Hungary:
            case Belgium:
            case NewZealand:
            case Poland:
            case Bolivia:
            case Egypt:
            case Argentina:
            case Brazil:
            case Colombia:
            case Chile:
            case DominicanRepublic:
            case Peru:
                return hosts(new String[]{
                        "203.0.113.6",
                        "203.0.113.7",
                        "203.0.113.8",
                        "203.0.113.9",
                        "203.0.113.10"
                });
            default:
                break;
        }
        return null;
    }

    /** The hosts a setting names (system property npaccount.ping.hosts, comma-separated) in place of the fixed ones. */
    private static String[] hosts(String[] fixed) {
        // An unset or empty property keeps the fixed list. Otherwise the value is split on commas
        // without trimming, so "a, b" gives "a" and " b", and the result is used for every
        // country.
        String setting = System.getProperty("npaccount.ping.hosts", "");
        return setting.isEmpty() ? fixed : setting.split(",");
    }

    /**
     * @param sampleRate         표본 추출 비율
     */
    public static void reportNetworkCondition(@NonNull Context applicationContext, float sampleRate, NXLocale.COUNTRY currentCountry, @NonNull String identifier) {
        // Returns silently when the native libraries did not load, before the context is even
        // read.
        if (!onLoaded) {
            return;
        }

        ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();

        String packageName = applicationInfo.packageName;
        // A null here means the country belongs to neither host group.
        String[] ipsForCountry = getIPsForCountry(currentCountry);
        if (ipsForCountry == null) {
            ToyLog.dd("skip network test. ipsForCountry is null");
            return;
        }

        ToyLog.dd("NXPToyPing "
                + " packageName " + packageName
                + " sampleRate " + sampleRate
                + " country " + currentCountry.getCountryCode()
                + " identifier " + identifier
        );
        // Returns at once; measuring and sending go on in the worker thread.
        NXPingWorker.work(packageName, sampleRate, ipsForCountry, identifier);
    }
}
