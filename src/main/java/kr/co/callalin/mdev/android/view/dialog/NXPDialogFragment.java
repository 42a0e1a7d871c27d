/*
 * A DialogFragment whose theme travels in its arguments. newInstance stores the theme id, and
 * onCreate copies it into the bundle handed to the framework. onCreateDialog then builds a plain
 * Dialog with getTheme() and routes its back key to this fragment's onBackPressed, which dismisses
 * the fragment even after state has been saved. show and showDialog add the fragment with a commit
 * that tolerates lost state.
 */
package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.toylog.ToyLog;

public class NXPDialogFragment extends DialogFragment {

    public static final String KEY_THEME = "android:theme";

    /**
     * Creates a dialog fragment that uses the given theme.
     * @param resId Theme ID
     * @return NXPDialogFragment instance.
     */
    public static NXPDialogFragment newInstance(int resId)
    {
        NXPDialogFragment npDialogFragment = new NXPDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, resId);
        npDialogFragment.setArguments(args);
        return npDialogFragment;
    }

    /**
     * Retrieves view from the dialog's window.
     *
     * @param id resource ID of the view to find.
     * @return The view with the specified resource ID.
     */
    protected final View findViewById(int id) {
        return getDialog().findViewById(id);
    }

    public boolean isLandscape()
    {
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void onBackPressed() {
        ToyLog.d(getClass().getSimpleName() + " is dismiss");
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        // The id is written under the same android:theme key that the framework DialogFragment
        // reads from its saved-state bundle, so super.onCreate picks up the argument theme.
        // Arguments must be set, as newInstance does, and a missing key gives theme 0.
        bundle.putInt(KEY_THEME, getArguments().getInt(KEY_THEME, 0));
        super.onCreate(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                NXPDialogFragment.this.onBackPressed();
            }
        };
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // commitAllowingStateLoss lets the add go through after the activity has saved its state;
        // if the transaction throws IllegalStateException, the exception is printed and the dialog
        // is simply not shown.
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void showDialog(Activity activity, String tag) {
        // A finishing activity gets no dialog and no error.
        if (!activity.isFinishing()) {
            show(activity.getFragmentManager(), tag);
        }
    }
}
