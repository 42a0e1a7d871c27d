/*
 * Content view of the account-deletion dialog in this package, holding a title, a close button, a
 * login-type icon, a styled user name and a deletion button. initView finds the child views and
 * hides the back button. The dialog then fills them through the setters, each of which does
 * nothing when its view is missing.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPNexonUnregisterView extends NXPLinearLayout {
    private Button nexonUnregisterButton;
    private TextView titleTextView;
    private ImageButton closeButton;

    private TextView userNameTextView;

    private ImageView loginTypeImageView;

    public NXPNexonUnregisterView(Context context) {
        super(context);
    }

    public NXPNexonUnregisterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPNexonUnregisterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        View backButton = findViewById(R.id.backBtn);
        if(backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }

        userNameTextView = findViewById(R.id.login_text);
        loginTypeImageView = findViewById(R.id.login_type_icon);
        nexonUnregisterButton = findViewById(R.id.nexon_unregister_button);
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener clickListener) {
        if(closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Takes a Spannable so that the bold span the dialog applies to the name is kept.
     */
    public void setUserNameText(Spannable nameText) {
        if(userNameTextView != null) {
            userNameTextView.setText(nameText);
        }
    }

    /**
     * Forces the button VISIBLE, whatever its visibility in the layout. It then sets testText as
     * the label and attaches the click handler.
     */
    public void setOnNexonUnregisterButton(String testText, View.OnClickListener clickListener) {
        if(nexonUnregisterButton != null) {
            nexonUnregisterButton.setVisibility(View.VISIBLE);
            nexonUnregisterButton.setText(testText);
            nexonUnregisterButton.setOnClickListener(clickListener);
        }
    }

    public void setLoginTypeIcon(int loginType) {
        if(loginTypeImageView != null) {
            // Only a positive resource id is applied; 0 is never a valid resource id. Otherwise
            // the image the layout already shows stays in place.
            int resourceId = NPLoginUIUtil.loginIconType(loginType);
            if(resourceId > 0) {
                loginTypeImageView.setImageResource(resourceId);
            }
        }

    }
}
