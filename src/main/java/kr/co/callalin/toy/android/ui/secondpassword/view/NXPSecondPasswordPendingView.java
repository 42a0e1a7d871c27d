/*
 * A second-password screen that shows a title, a description, an email id, a resend link and a
 * customer-service button, and forwards user actions to a presenter. The layout is inflated
 * through createView and its widgets are bound in initView. Text arrives through the setters.
 * Clicks, back presses and onDismiss use the presenter and dialog fields without null checks, so
 * setPresenter and setFragment must be called before the user can interact.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;

public class NXPSecondPasswordPendingView extends NXPLinearLayout implements NXPSecondPasswordPendingContract.View {
    private ImageButton backImageButton;
    private TextView csButton;
    private ImageButton closeImageButton;
    private TextView emailIdTextView;
    private NXPSecondPasswordDialog secondPasswordDialog;
    private TextView resendRegisteredEmailTextView;
    private TextView resendTextView;
    private NXPSecondPasswordPendingContract.Presenter pendingPresenter;
    private TextView titleTextView;
    private TextView topDescription;
    /**
     * One listener is shared by the resend text, the CS button and the close button, and it
     * dispatches on view id. The back button gets no listener and is hidden.
     */
    private NXClickListener onClickListener = new NXClickListener() {
        protected void onSwallowClick(View view) {
            final int id = view.getId();

            if (id == R.id.nxp_second_password_pending_cs_button) {
                pendingPresenter.showCS();
            } else if (id == R.id.closeBtn) {
                pendingPresenter.onCancel();
            } else if (id == R.id.nxp_second_password_pending_view_resend) {
                pendingPresenter.onResendEmail();
            }
        }
    };

    public NXPSecondPasswordPendingView(Context context) {
        super(context);
    }

    public NXPSecondPasswordPendingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordPendingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with no parent, so the caller must attach the returned view itself.
     */
    public static View createView(Activity activity) {
        return View.inflate(activity, R.layout.nxp_second_password_pending_view, null);
    }

    protected void initView() {
        titleTextView = ((TextView) findViewById(R.id.title));
        topDescription = ((TextView) findViewById(R.id.nxp_second_password_pending_confirm_description));
        emailIdTextView = ((TextView) findViewById(R.id.nxp_second_password_pending_email));
        resendRegisteredEmailTextView = ((TextView) findViewById(R.id.nxp_second_password_pending_view_resend_description));
        resendTextView = ((TextView) findViewById(R.id.nxp_second_password_pending_view_resend));
        resendTextView.setOnClickListener(onClickListener);
        csButton = ((TextView) findViewById(R.id.nxp_second_password_pending_cs_button));
        csButton.setOnClickListener(onClickListener);
        closeImageButton = ((ImageButton) findViewById(R.id.closeBtn));
        backImageButton = ((ImageButton) findViewById(R.id.backBtn));
        closeImageButton.setOnClickListener(onClickListener);
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        backImageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The hardware back key is handled exactly like the close button.
     */
    public void onBackPressed() {
        pendingPresenter.onCancel();
    }

    /**
     * Needs setFragment to have run first, otherwise secondPasswordDialog is null.
     */
    public void onDismiss() {
        secondPasswordDialog.dismiss();
    }

    public void setCSButtonText(String paramString) {
        csButton.setText(paramString);
    }

    public void setEmailId(String paramString) {
        emailIdTextView.setText(paramString);
    }

    public void setFragment(Fragment paramFragment) {
        // Throws ClassCastException if the fragment is not an NXPSecondPasswordDialog.
        secondPasswordDialog = ((NXPSecondPasswordDialog) paramFragment);
    }

    public void setResendRegisteredEmailDescription(String description, String clickableString) {
        // Removes every occurrence of clickableString. For example, "Not received? Resend" with
        // "Resend" becomes "Not received? ". A null clickableString makes String.replace throw.
        resendRegisteredEmailTextView.setText(description.replace(clickableString, ""));
    }

    public void setResendText(String paramString) {
        resendTextView.setText(paramString);
        // ORs flag 0x8 into the existing paint flags rather than replacing them, so calling this
        // again adds nothing further.
        resendTextView.setPaintFlags(resendTextView.getPaintFlags() | 0x8);
    }

    public void setTitle(String paramString) {
        titleTextView.setText(paramString);
    }

    public void setTopDescription(String paramString) {
        topDescription.setText(paramString);
    }

    public void setPresenter(NXPSecondPasswordPendingContract.Presenter presenter) {
        pendingPresenter = presenter;
    }

    @Override
    public View getView() {
        return this;
    }
}
