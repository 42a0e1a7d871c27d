/*
 * Shows the first add-device screen, which offers two choices: send a code from this device or
 * receive one from another. initView fills in the localized title, descriptions and button labels,
 * and routes the send, receive, back and close buttons through onSwallowClickListener. Close
 * clicks go to closeButtonClickListener. Every other routed button goes to the single
 * buttonClickListener, which receives the clicked view.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;

public class NXPAccountMenuLinkView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private Button sendDeviceButton;
    private Button receiveDeviceButton;

    private View.OnClickListener closeButtonClickListener;
    private View.OnClickListener buttonClickListener;

    public NXPAccountMenuLinkView(Context context) {
        super(context);
    }

    public NXPAccountMenuLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Gets the locale manager without passing a context, unlike the views that call
        // getInstance(getContext()).
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        TextView title = findViewById(R.id.title);
        if(title != null){
            title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        TextView sendDeviceDescription = findViewById(R.id.account_menu_select_link_other_device_code_desc);
        if(sendDeviceDescription != null){
            sendDeviceDescription.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_desc));
        }

        TextView receiveDeviceDescription = findViewById(R.id.account_menu_select_receive_code_link_other_device_desc);
        if(receiveDeviceDescription != null){
            receiveDeviceDescription.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device_desc));
        }

        // Both choice buttons and the back button reach the same buttonClickListener, so the id of
        // the view passed to it is the only thing that separates them.
        sendDeviceButton = findViewById(R.id.account_menu_select_link_other_device_code_btn);

        if(sendDeviceButton != null){
            sendDeviceButton.setText(localeManager.getString(R.string.npres_account_menu_link_other_device));
            sendDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        receiveDeviceButton = findViewById(R.id.account_menu_select_receive_code_link_other_device_btn);

        if(receiveDeviceButton != null){
            receiveDeviceButton.setText(localeManager.getString(R.string.npres_account_menu_receive_other_device));
            receiveDeviceButton.setOnClickListener(onSwallowClickListener);
        }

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
     * Overrides View.setOnClickListener to store the listener for the send, receive and back
     * buttons instead of making this layout clickable.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
    }

    /**
     * Dispatches by view id. Neither listener is null-checked, so both need setting before a
     * routed button can be tapped.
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

}
