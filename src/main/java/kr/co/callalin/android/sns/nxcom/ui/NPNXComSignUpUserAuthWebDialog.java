/*
 * Opens a web dialog that POSTs a given body to a given URL. The parent web dialog's client
 * creates it when a page asks for an auth popup. The URL and body pass from newInstance to
 * createView through the fragment arguments.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPNXComSignUpUserAuthWebDialog extends NPNXComWebDialog
{
    public static final String TAG = "NPNXComSignUpUserAuthWebDialog";

    public static final String KEY_URL = "url";
    public static final String KEY_POST_DATA = "postData";

    public static NPNXComSignUpUserAuthWebDialog newInstance(Activity activity, String url, String postData)
    {
        NPNXComSignUpUserAuthWebDialog f = new NPNXComSignUpUserAuthWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));

        args.putString(KEY_URL,url);
        args.putString(KEY_POST_DATA,postData);
        f.setArguments(args);
        return f;
    }

    @Override
    public View createView()
    {
        View view = super.createView();
        // super.createView must run first, because initNXJoinAuth posts through the WebView it
        // creates.
        initNXJoinAuth(getArguments().getString(KEY_URL),getArguments().getString(KEY_POST_DATA));
        return view;
    }
}
