/*
 * Lazily created singleton over one private SharedPreferences file that stores, per placement, the
 * date on which EVE display was turned off for the day. Keys are a fixed prefix plus the placement
 * id, and each write commits synchronously.
 */
package kr.co.callalin.npaccount.eve;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.platform.NXPFinalizer;

public class NXPEvePrefCtl {
    public static final String PREF_NAME = "eve_pref";

    private Context mContext;
    private static volatile NXPEvePrefCtl instance;
    /**
     * Its finalize clears the cached instance, so a later getInstance builds a new one.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer(){
        @Override
        public void finalize(){
            instance = null;
        }
    };
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private NXPEvePrefCtl(Context context){
        // Keeps only the application context; contexts passed to later getInstance calls are
        // ignored.
        mContext = context.getApplicationContext();
    }

    private SharedPreferences.Editor getEditor(){
        if(editor == null)
            editor = getPref().edit();
        return editor;
    }

    public static NXPEvePrefCtl getInstance(Context context){
        // Double-checked locking on a volatile field creates at most one instance across threads.
        if(instance == null){
            synchronized (NXPEvePrefCtl.class){
                if(instance == null){
                    instance = new NXPEvePrefCtl(context);
                }
            }
        }

        return instance;
    }

    private SharedPreferences getPref(){
        if(pref == null) {
            pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return pref;
    }

    public String getEveTodayDisabledDate(String placementId) {
        return getPref().getString("eve_today_disabled_" + placementId, "");
    }

    public void removeAll() {
        getEditor().clear().commit();
    }
    public void removeEveTodayDisabledDate(String placementId) {
        getEditor().remove("eve_today_disabled_" + placementId).commit();
    }

    public void setEveTodayDisabledDate(String placementId, String date) {
        getEditor().putString("eve_today_disabled_" + placementId, date).commit();
    }
}
