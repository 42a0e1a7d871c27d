/*
 * Shows a titled message screen whose body text comes from setMessage. Its back and close buttons
 * are forwarded to caller-set listeners through onSwallowClickListener.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;

public class NXPAccountMenuMessageView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private TextView message;

    private View.OnClickListener closeButtonClickListener;
    private View.OnClickListener buttonClickListener;

    public NXPAccountMenuMessageView(Context context) {
        super(context);
    }

    public NXPAccountMenuMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView title = findViewById(R.id.title);
        if(title != null){
            title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        // May be null when the layout lacks this id, and setMessage then does nothing.
        message = findViewById(R.id.account_menu_message_text_btn_desc);

        View backButton = findViewById(R.id.backBtn);

        if(backButton != null){
            backButton.setOnClickListener(onSwallowClickListener);
        }
        View closeButton = findViewById(R.id.closeBtn);

        if(closeButton != null){
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    @Override
    public void setCloseButtonClickListener(OnClickListener onClickListener) {
        this.closeButtonClickListener = onClickListener;
    }

    /**
     * Stores the listener for the back button instead of attaching it to this layout.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
    }

    /**
     * Close clicks go to closeButtonClickListener and back clicks to buttonClickListener. Neither
     * is null-checked, so set both before the buttons can be tapped.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if(view.getId() == R.id.closeBtn) {
                closeButtonClickListener.onClick(view);
            } else {
                buttonClickListener.onClick(view);
            }
        }
    };

    /**
     * Replaces the whole message text, while the title keeps the add-device string set in
     * initView.
     */
    public void setMessage(String messageStr){
        if(message != null){
            message.setText(messageStr);
        }
    }

}
