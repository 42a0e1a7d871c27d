/*
 * Base for full-screen dialog fragments whose subclasses supply the content through createView.
 * onCreateDialog sets up the shared state: the application context, a loading dialog themed from
 * the host window, and an optional WebView that is paused and resumed with the fragment when
 * config enables WebView timers. If state is being restored or the host activity is ending,
 * onCreateDialog returns no dialog. onActivityCreated and onCreateView then see getDialog() as
 * null and skip the content. dismiss goes through a delegate when one is set, and otherwise
 * through dismissAllowingStateLoss.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public abstract class NPDialogBase extends NXPDialogFragment
{
    public static final String TAG = "NPDialogBase";
    /**
     * When set, dismiss hands closing to this delegate instead of dismissing the fragment itself.
     */
    private NPDialogDismissDelegate dismissDelegate;
    /**
     * Created only when WebView timers are enabled, and used only to pause and resume WebView
     * timers, which apply to every WebView in the process.
     */
    private WebView webView;
    protected Context applicationContext;
    protected NPLoadingDialog progressDialog;
    /**
     * Read in onCreateDialog; onPause and onResume check it together with webView.
     */
    private boolean enableWebViewTimer;

    /**
     * Called from onCreateView only when a dialog exists, so applicationContext and progressDialog
     * are already set.
     */
    abstract public View createView();

    /**
     * Subclass hook, run from onActivityCreated only after a dialog has been confirmed.
     */
    protected void activityCreated()
    {

    }

    @Override
    public void dismiss()
    {
        if (webView != null)
        {
            webView = null;
        }
        // With a delegate, the delegate owns closing, and the fragment is not dismissed here.
        if (dismissDelegate != null)
        {
            dismissDelegate.dismiss();
            return;
        }
        // Allowing state loss lets the dismiss go through even after the host has saved its state.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A missing dialog means onCreateDialog bailed out, so the fragment is removed instead of
        // lingering without a window.
        if(getDialog() == null)
        {
            dismiss();
            return;
        }

        activityCreated();
    }

    /**
     * Both progress helpers only log when progressDialog was never created, for example after an
     * early return in onCreateDialog.
     */
    protected void showProgressDialog()
    {
        if (progressDialog == null)
        {
            ToyLog.d("progressDialog is null.");
        }else
        {
            if (!progressDialog.isShowing())
            {
                progressDialog.show();
            }
        }
    }

    protected void dismissProgressDialog()
    {
        if (progressDialog == null)
        {
            ToyLog.d("progressDialog is null.");
        }else
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ToyLog.dd("onCreateDialog(). saved Instance State : " + savedInstanceState + ", child class : " + this);
        // On restore or with a finishing or destroyed activity, the fragment stops acting as a
        // dialog and returns null, which makes later callbacks see no dialog.
        if (savedInstanceState != null || isNotRunningActivity())
        {
            setShowsDialog(false);
            return null;
        }

        Activity activity = getActivity();

        applicationContext = activity.getApplicationContext();

        // Obtains the NPAccount instance for this activity; the returned value is not kept.
        NPAccount.getInstance(activity);


        // The loading dialog follows the host window, using the full-screen theme when the
        // activity window is full screen.
        progressDialog = new NPLoadingDialog(activity, getToyDefaultTheme(activity));

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        final Window dialogWindow = dialog.getWindow();

        // Without a window, the flag and WebView setup are skipped but the dialog is still
        // returned.
        if (dialogWindow == null)
        {
            return dialog;
        }

        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        enableWebViewTimer = NXPApplicationConfigManager.getInstance().getWebViewTimerEnabled();
        // At most one WebView per fragment; a later call to onCreateDialog reuses the existing
        // one.
        if (webView == null && enableWebViewTimer)
        {
            webView = new WebView(activity);
        }
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ToyLog.d("onCreateView(). saved Instance State : " + savedInstanceState + ", child class : " + this);

        if (getDialog() == null)
        {
            return null;
        }

        return createView();
    }

    /**
     * Chooses the theme by masking FLAG_FULLSCREEN out of the activity window flags, so the dialog
     * matches a full-screen host.
     */
    public static int getToyDefaultTheme(Activity activity)
    {
        final Window window = activity.getWindow();

        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
        {
            return R.style.ToyDialogThemeFullScreen;
        }else
        {
            return R.style.ToyDialogTheme;
        }
    }

    protected boolean isNotRunningActivity()
    {
        final Activity activity = getActivity();
        if (activity == null)
        {
            return true;
        }

        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return (activity.isFinishing() || activity.isDestroyed());
        }else
        {
            return activity.isFinishing();
        }
    }

    protected boolean isRunningActivity()
    {
        return !isNotRunningActivity();
    }

    protected boolean isShowingProgressDialog()
    {
        if (progressDialog == null)
        {
            return false;
        }
        return progressDialog.isShowing();
    }

    protected Handler getMainHandler()
    {
        return NXActivityUtil.getMainHandler();
    }

    protected void runOnUiThread(@NonNull final Runnable action)
    {
        NXActivityUtil.runOnUiThread(action);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webView == null)
        {
            return;
        }

        // Timers pause only when this fragment both created a WebView and has the config flag on.
        if (enableWebViewTimer)
        {
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webView == null)
        {
            return;
        }

        if (enableWebViewTimer)
        {
            webView.resumeTimers();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog window to fill the screen on every start.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The activity may have started finishing after creation, in which case the dialog is
        // closed here.
        if (isNotRunningActivity() && dialog != null)
        {
            dialog.dismiss();
        }
    }

    public void setDismissDelegate(NPDialogDismissDelegate dismissDelegate)
    {
        this.dismissDelegate = dismissDelegate;
    }

    public interface NPDialogDismissDelegate
    {
        void dismiss();
    }
}
