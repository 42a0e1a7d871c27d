/*
 * Reads application-level data for the running app: a readable rendering of its compiled manifest,
 * typed values from the manifest's application meta-data bundle, its label, and whether it is in
 * the foreground. The four numeric and boolean meta-data getters each pass a type code to one
 * private lookup, which fetches the ApplicationInfo with its meta-data bundle and calls the
 * matching Bundle getter. Those getters then unbox the result and fall back to a default when
 * unboxing fails. The foreground check first requires an interactive screen, then picks a
 * task-based or a process-based test by SDK level.
 */
package com.callalin.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <pre>
 * Application 관련 util
 * <pre>
 *
 */
public class NXApplicationUtil {

    /**
     * Type codes passed to getAppMetaData to choose which Bundle getter reads the key; any other
     * value leaves the result null.
     */
    private final static int APP_INFO_META_TYPE_INT = 0;
    private final static int APP_INFO_META_TYPE_STRING = 1;
    private final static int APP_INFO_META_TYPE_BOOLEAN = 2;
    private final static int APP_INFO_META_TYPE_DOUBLE = 3;
    private final static int APP_INFO_META_TYPE_FLOAT = 4;

    /**
     * Returns an indented text form of the app's own binary manifest, or a string starting with
     * "Manifest Read fail." when anything is thrown.
     */
    @SuppressWarnings("deprecation")
    public static String getAndroidManifest(Activity act) {
        try {
            // A context for this same package gives access to its asset manager, from which the
            // compiled manifest is opened.
            Context otherContext = act.getApplicationContext().createPackageContext(act.getPackageName(), 0);
            XmlResourceParser xml = otherContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
            StringBuilder sb = new StringBuilder();
            String indent = "";
            String nextLine = "";
            String lastName = "";
            // Loops token by token until END_DOCUMENT; nextToken also reports comments and
            // whitespace, which reach only the attribute and END_TAG steps below.
            while (true) {
                int eventType = xml.nextToken();
                if (eventType == XmlResourceParser.END_DOCUMENT) {

                    break;
                }
                // Each start tag first flushes the tag line built so far, closing it with ">" and
                // a newline. It then indents four more spaces and begins a new "<name" line, which
                // stays pending until the next start tag.
                if (eventType == XmlResourceParser.START_TAG) {
                    if (nextLine.length() > 0) {
                        sb.append(nextLine + ">\n");
                    }
                    indent = indent + "    ";
                    lastName = xml.getName();
                    nextLine = indent + "<" + lastName;
                }
                // Padding one space longer than the tag name, so for "activity" (8 chars) it is 9
                // spaces; together with the indent and the space before "android:", it lines later
                // attributes up under the first.
                String appendent = " ";
                for (int i = 0; i < lastName.length(); i++) {
                    appendent = appendent + " ";
                }
                // Attributes are quoted one per line; each but the last ends with a quote and a
                // newline, and the last ends with a quote only, so the ">" can follow it. Every
                // name gets an "android:" prefix.
                for (int i = 0; i < xml.getAttributeCount(); i++) {
                    if (i > 0) {
                        nextLine = nextLine + indent + appendent + " android:" + xml.getAttributeName(i) + "=\"" + xml.getAttributeValue(i);
                    } else {
                        nextLine = nextLine + " android:" + xml.getAttributeName(i) + "=\"" + xml.getAttributeValue(i);
                    }
                    if (i == xml.getAttributeCount() - 1) {
                        nextLine = nextLine + "\"";
                    } else {
                        nextLine = nextLine + "\"\n";
                    }
                }
                // Closing tags are not written; they only pull the indent back four spaces, never
                // below zero, so a tag at depth 2 (8 spaces) drops to 4.
                if (eventType == XmlResourceParser.END_TAG) {
                    int len = indent.length();
                    if (len > 3) {
                        len = len - 4;
                    } else {
                        len = 0;
                    }
                    indent = indent.substring(0, len);
                }
            }
            xml.close();
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (Exception e) {
	        e.printStackTrace();
            return "Manifest Read fail." + e.toString();
        } catch (Throwable e) {
	        e.printStackTrace();
            return "Manifest Read fail. " + e.toString();
        }
    }

    /**
     * Returns null when the package lookup fails, the type code is unknown, or the metaData
     * bundle is null (no meta-data in the manifest).
     */
    private static Object getAppMetaData(final Context context, final int type, final String key) {
        Object result = null;

        try {
            // GET_META_DATA is needed for metaData to be filled; without it the bundle would be
            // null and every lookup would return null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }

            // The Bundle getters return their defaults when the key is absent or holds another
            // type: null for strings, false for booleans, zero for numbers. The primitive results
            // are boxed into result.
            switch (type) {
                case APP_INFO_META_TYPE_STRING:
                    result = appInfo.metaData.getString(key);
                    break;
                case APP_INFO_META_TYPE_BOOLEAN:
                    result = appInfo.metaData.getBoolean(key);
                    break;
                case APP_INFO_META_TYPE_FLOAT:
                    result = appInfo.metaData.getFloat(key);
                    break;
                case APP_INFO_META_TYPE_INT:
                    result = appInfo.metaData.getInt(key);
                    break;
                case APP_INFO_META_TYPE_DOUBLE:
                    result = appInfo.metaData.getDouble(key);
                    break;
                default:
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package of ApplicationInfo not found exception
            e.printStackTrace();
        }
        return result;
    }

    /**
     * application의 meta-data add-on에 기입한 Boolean형 데이터를 가져온다.
     *
     * @param context Context
     * @param key add-on에 기입한 key값
     * @return add-on의 boolean값
     */
    public static boolean getAppMetaDataTypeBoolean(final Context context, final String key) {
        // Falls back to false. If the lookup returns null, unboxing the cast value throws
        // NullPointerException, which the catch below handles.
        boolean metaData = false;
        try {
            metaData = (Boolean) getAppMetaData(context, APP_INFO_META_TYPE_BOOLEAN, key);
        } catch (Exception e) {
            // Type casting exception.
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * application의 meta-data add-on에 기입한 Double형 데이터를 가져온다.
     *
     * @param context Context
     * @param key add-on에 기입한 key값
     * @return add-on의 Double값
     */
    public static double getAppMetaDataTypeDouble(final Context context, final String key) {
        // -1 comes back only when the lookup yields null, as with no bundle or a failed package
        // lookup. A bundle lacking the key gives 0.0 from Bundle.getDouble instead.
        double metaData = -1;
        try {
            metaData = (Double) getAppMetaData(context, APP_INFO_META_TYPE_DOUBLE, key);
        } catch (Exception e) {
            // Type casting exception.
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * application의 meta-data add-on에 기입한 Float형 데이터를 가져온다.
     *
     * @param context Context
     * @param key add-on에 기입한 key값
     * @return add-on의 Float값
     */
    public static float getAppMetaDataTypeFloat(final Context context, final String key) {
        // Same fallback as the double getter: -1 on a null lookup, and 0 from the Bundle when the
        // key is missing or typed otherwise.
        float metaData = -1;
        try {
            metaData = (Float) getAppMetaData(context, APP_INFO_META_TYPE_FLOAT, key);
        } catch (Exception e) {
            // Type casting exception.
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * application의 meta-data add-on에 기입한 Integer형 데이터를 가져온다.
     *
     * @param context Context
     * @param key add-on에 기입한 key값
     * @return add-on의 Integer값
     */
    public static int getAppMetaDataTypeInteger(final Context context, final String key) {
        // For example, with meta-data present but the key absent this returns 0, while with no
        // meta-data block at all it returns -1.
        int metaData = -1;
        try {
            metaData = (Integer) getAppMetaData(context, APP_INFO_META_TYPE_INT, key);
        } catch (Exception e) {
            // Type casting exception.
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * application의 meta-data add-on에 기입한 String형 데이터를 가져온다.
     *
     * @param context Context
     * @param key     add-on에 기입한 key값
     * @return add-on의 String값
     */
    public static String getAppMetaDataTypeString(final Context context, final String key) {
        // Uses an instanceof test instead of a cast, so a value of another type gives null rather
        // than an exception. A null metaData bundle also gives null.
        String metaData = null;
        Object obj = getAppMetaData(context, APP_INFO_META_TYPE_STRING, key);
        if (obj instanceof String) {
            metaData = (String) obj;
        }
        return metaData;
    }

    /**
     * 애플리케이션 이름을 리턴한다.
     *
     * @param context Context
     * @return 애플리케이션 이름
     */
    public static String getApplicationName(@NonNull Context context) {
        // The empty string is returned only when getApplicationInfo gives null.
        String applicationName = "";
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null) {
            // loadLabel gives the manifest label, or the package name when no label is set.
            applicationName = appInfo.loadLabel(context.getPackageManager()).toString();
        }
        return applicationName;
    }

    /**
     * 앱이 foreground 상태인지 여부
     *
     * @param context Context
     * @return 디바이스 화면이 켜진 상태고 현재 앱이 최상단인 경우 true, 아니면 false
     */
    @SuppressWarnings("deprecation")
    public static boolean isRunningForeground(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        ToyLog.d("isRunningForeground. build version:" + sdk);
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        // isInteractive exists from API 20; older releases use isScreenOn. A screen that is off
        // makes the method return false before any task check.
        boolean isScreenOn = (sdk >= Build.VERSION_CODES.KITKAT_WATCH)
                ? powerManager.isInteractive()
                : powerManager.isScreenOn();

        if (!isScreenOn) {
            return false;
        }

        // Below Lollipop, the app counts as foreground only when the top activity of the top task
        // is the app's launcher activity; any other activity of the app on top gives false.
        if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
            String activityName = "";
            // With no task info the name stays empty and cannot equal the launcher class, so the
            // result is false.
            if (taskInfo != null && taskInfo.size() > 0) {
                // Api level 21 이상에서는 사용 불가
                activityName = taskInfo.get(0).topActivity.getClassName();
            }
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            return launchIntent
                    .getComponent()
                    .getClassName()
                    .equals(activityName);
        } else {
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfo = manager.getRunningAppProcesses();

            // From Lollipop on, the app is foreground when any process with IMPORTANCE_FOREGROUND
            // lists this package in its pkgList; a null or empty process list gives false.
            if (processInfo != null && processInfo.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo info : processInfo) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String pkgName : info.pkgList) {
                            if (pkgName.equals(context.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }
}
