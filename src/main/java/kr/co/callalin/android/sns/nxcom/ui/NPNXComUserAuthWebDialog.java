/*
 * Loads the identity verification page, passing the appcrypt value from newInstance through the
 * fragment arguments to the base class, which appends it to the page URL.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPNXComUserAuthWebDialog extends NPNXComWebDialog
{
    public static final String TAG = "NPNXComUserAuthWebDialog";

    public static NPNXComUserAuthWebDialog newInstance(Activity activity,String appcrypt)
    {
        NPNXComUserAuthWebDialog f = new NPNXComUserAuthWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_APPCRYPT,appcrypt);
        f.setArguments(args);
        return f;
    }

    @Override
    public View createView()
    {
        View view = super.createView();

        // Runs after super.createView so that the WebView it loads into already exists.
        initNXAuth();

        return view;
    }
}
