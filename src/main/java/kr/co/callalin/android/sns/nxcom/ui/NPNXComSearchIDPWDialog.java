/*
 * Shows a web dialog that loads either the find-ID page or the find-password page, chosen by an
 * integer in the fragment arguments. newInstance packs the theme, session and search type into a
 * Bundle. createView lets the parent build the WebView first and then picks the init method that
 * loads the page.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPNXComSearchIDPWDialog extends NPNXComWebDialog
{
    public static final String TAG = "NPNXComSearchIDPWDialog";

    public static final int CODE_SEARCH_TYPE_ID = 0;
    public static final int CODE_SEARCH_TYPE_PW = 1;
    public static final String KEY_SEARCH_TYPE = "searchType";

    public static NPNXComSearchIDPWDialog newInstance(Activity activity, String session, int searchType)
    {
        NPNXComSearchIDPWDialog f = new NPNXComSearchIDPWDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putInt(KEY_SEARCH_TYPE,searchType);
        args.putString(KEY_SESSION,session);
        f.setArguments(args);
        return f;
    }

    @Override
    public View createView()
    {
        View view = super.createView();

        // A missing type falls back to the ID search. Any value other than 0 or 1 loads no page,
        // so the WebView stays blank.
        int searchType = getArguments().getInt(KEY_SEARCH_TYPE,CODE_SEARCH_TYPE_ID);
        if(searchType == CODE_SEARCH_TYPE_ID){
            initSearchID();
        }else if(searchType == CODE_SEARCH_TYPE_PW){
            initSearchPW();
        }
        return view;
    }

    @Override
    public String loadingMessage()
    {
        return getString(R.string.progress_loading);
    }
}
