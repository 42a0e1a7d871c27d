/*
 * A second-password settings screen that offers two actions, changing the password and
 * unregistering it, and forwards user actions to a presenter. The layout is inflated by createView
 * and its widgets are bound in initView. All text comes from the presenter through the setters.
 * Clicks, back presses and onDismiss use the presenter and dialog fields without null checks, so
 * setPresenter and setFragment must be called before the user can interact.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordSetupContract;

public class NXPSecondPasswordSetupView extends NXPLinearLayout implements NXPSecondPasswordSetupContract.View {
    private Button changePasswordButton;
    private TextView changePasswordDescriptionTextView;
    private ImageButton closeImageButton;
    private ImageButton backImageButton;
    private NXPSecondPasswordDialog secondPasswordDialog;
    private NXPSecondPasswordSetupContract.Presenter setupPresenter;
    private TextView titleTextView;
    private Button unregisterButton;
    private TextView unregisterDescriptionTextView;
    /**
     * Shared by the change, unregister and close buttons, and it dispatches on view id. The back
     * button gets no listener and is hidden.
     */
    private NXClickListener onClickListener = new NXClickListener() {
        protected void onSwallowClick(View view) {
            final int id = view.getId();

            if (id == R.id.nxp_second_password_setup_change_password_button) {
                setupPresenter.onChangeSecondPassword();
            } else if (id == R.id.nxp_second_password_setup_unregister_button) {
                setupPresenter.onUnregisterSecondPassword();
            } else if (id == R.id.closeBtn) {
                setupPresenter.onCancel();
            }
        }
    };

    public NXPSecondPasswordSetupView(Context context) {
        super(context);
    }

    public NXPSecondPasswordSetupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordSetupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with no parent, so the caller must attach the returned view itself.
     */
    public static View createView(Activity activity) {
        return View.inflate(activity, R.layout.nxp_second_password_setup_view, null);
    }

    protected void initView() {
        titleTextView = ((TextView) findViewById(R.id.title));
        unregisterDescriptionTextView = ((TextView) findViewById(R.id.nxp_second_password_setup_unregister_description));
        changePasswordDescriptionTextView = ((TextView) findViewById(R.id.nxp_second_password_setup_change_password_description));
        unregisterButton = ((Button) findViewById(R.id.nxp_second_password_setup_unregister_button));
        changePasswordButton = ((Button) findViewById(R.id.nxp_second_password_setup_change_password_button));
        closeImageButton = ((ImageButton) findViewById(R.id.closeBtn));
        backImageButton = ((ImageButton) findViewById(R.id.backBtn));
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        backImageButton.setVisibility(View.INVISIBLE);
        changePasswordButton.setOnClickListener(onClickListener);
        unregisterButton.setOnClickListener(onClickListener);
        closeImageButton.setOnClickListener(onClickListener);
    }

    /**
     * The hardware back key is handled exactly like the close button.
     */
    public void onBackPressed() {
        setupPresenter.onCancel();
    }

    /**
     * Needs setFragment to have run first, otherwise secondPasswordDialog is null.
     */
    public void onDismiss() {
        secondPasswordDialog.dismiss();
    }

    public void setChangePasswordButtonText(String paramString) {
        changePasswordButton.setText(paramString);
    }

    public void setChangePasswordDescription(String paramString) {
        changePasswordDescriptionTextView.setText(paramString);
    }

    /**
     * Throws ClassCastException if the fragment is not an NXPSecondPasswordDialog.
     */
    public void setFragment(Fragment paramFragment) {
        secondPasswordDialog = ((NXPSecondPasswordDialog) paramFragment);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setUnregisterButtonText(String paramString) {
        unregisterButton.setText(paramString);
    }

    public void setUnregisterDescription(String paramString) {
        unregisterDescriptionTextView.setText(paramString);
    }

    public void setPresenter(NXPSecondPasswordSetupContract.Presenter presenter) {
        setupPresenter = presenter;
    }

    @Override
    public View getView() {
        // The view itself is returned for the contract, so the presenter gets the same instance
        // that is attached to the dialog.
        return this;
    }
}
