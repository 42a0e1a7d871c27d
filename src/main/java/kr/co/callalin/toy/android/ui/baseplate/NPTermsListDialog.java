/*
 * Shows a titled list of terms, and tapping an item opens that term's detail through
 * NXPTermsManager using its termID. The title travels in the arguments bundle, but the terms list
 * does not. The list is held in a field, so setTermsList must be called before createView builds
 * the adapter.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.NXPBasePlateTermsListAdapter;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListView;

public class NPTermsListDialog extends NPDialogBase implements NXPBasePlateTermsListAdapter.TermsItemClickListener {
    public static final String TAG = "NPTermsListDialog";

    public static final String KEY_TITLE = "title";

    private String title;
    /**
     * Not saved in the arguments bundle. It is assigned only through setTermsList, so it is null
     * if that was never called.
     */
    private List<NXToyTerm> termsList;

    public NPTermsListDialog() {

    }

    public static NPTermsListDialog newInstance(Activity activity, String title) {
        NPTermsListDialog dialog = new NPTermsListDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        NXPSimpleListView simpleListView = (NXPSimpleListView) View.inflate(applicationContext, R.layout.nxp_simple_list_view, null);

        title = getArguments().getString(KEY_TITLE);
        simpleListView.setTitle(title);
        simpleListView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                dismiss();
            }
        });

        // The adapter takes termsList as it is at this moment. A later setTermsList call swaps the
        // field but does not reach this adapter.
        NXPBasePlateTermsListAdapter adapter = new NXPBasePlateTermsListAdapter(getActivity(), termsList);
        adapter.setOnTermsItemClickListener(NPTermsListDialog.this);
        simpleListView.setListAdapter(adapter);

        return simpleListView;
    }

    @Override
    public void onClickTerms(NXToyTerm terms) {
        // Only the term's termID is passed to the detail screen.
        NXPTermsManager.getInstance().showTermsDetail(getActivity(), terms.termID);
    }

    /**
     * A null argument becomes an empty list. A non-null list is kept by reference, not copied.
     */
    public void setTermsList(List<NXToyTerm> termsList) {
        if(termsList != null) {
            this.termsList = termsList;
        } else {
            this.termsList = new ArrayList<>();
        }
    }
}
