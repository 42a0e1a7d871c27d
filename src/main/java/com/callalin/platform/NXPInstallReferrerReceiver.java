/*
 * Receives a broadcast, logs its ordered-broadcast state and its "referrer" extra, and then passes
 * the same context and intent on to other receivers. onReceive only logs before calling
 * dispatchEvent. dispatchEvent reads this receiver's own manifest meta-data through
 * PackageManager. It treats each meta-data value as a class name, creates that class by reflection
 * and calls its onReceive.
 */
package com.callalin.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.callalin.core.toylog.ToyLog;

import java.util.Set;

public class NXPInstallReferrerReceiver extends BroadcastReceiver {

    private void dispatchEvent(final Context context, final Intent intent) {

        if(intent != null) {
            try {
                ToyLog.dd("componentName:" + intent.getComponent());


                // The GET_META_DATA flag makes PackageManager fill info.metaData. The lookup uses
                // intent.getComponent(), so it finds this receiver only when the intent names its
                // component.
                ActivityInfo info = context.getPackageManager().getReceiverInfo( intent.getComponent(),PackageManager.GET_META_DATA);

                // each meta-data value names a receiver class that gets the same broadcast
                Set<String> metaKeys = info.metaData.keySet();
                for (String key : metaKeys) {
                    String value = info.metaData.getString(key);
                    ToyLog.dd("meta key:" + key + " , meta value:" + value);
                    BroadcastReceiver receiver = null;
                    try
                    {
                        // Each named class needs a no-argument constructor the reflection call can
                        // reach. A missing class, a failed cast, a failed instantiation or an
                        // exception thrown from the forwarded onReceive is caught and logged, and
                        // the loop moves on to the next key.
                        receiver = (BroadcastReceiver) Class.forName(value).newInstance();
                        if( receiver != null )
                        {
                            receiver.onReceive(context, intent);
                        }
                    }
                    catch( Exception e )
                    {
                        ToyLog.dd("BroadcastReceiver class not found. name:" + value );
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the component lookup fails, nothing is forwarded.
                ToyLog.dd("Package name not found. error:" + e.toString());
            }
        }
        else {
            ToyLog.d("intent is null in dispatchEvent");
        }


    }



    @Override
    public void onReceive(Context context, Intent intent) {

        // The referrer is only logged here; dispatchEvent receives the whole intent, extras
        // included.
        String referrer = intent.getStringExtra("referrer");
        ToyLog.dd("isOrderedBroadCast:" + isOrderedBroadcast() + ", resultCode:" + getResultCode() + ", resultData:" + getResultData());
        ToyLog.dd("onReceive Context:" + context + " intent:" + intent);
        ToyLog.dd("referrer:" + referrer);



        dispatchEvent(context, intent);
    }
}
