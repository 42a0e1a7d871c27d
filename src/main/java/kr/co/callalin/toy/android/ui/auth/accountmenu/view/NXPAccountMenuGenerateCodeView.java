/*
 * Shows a screen that displays a migration code as four space-separated groups of four characters,
 * under a localized title and description. initView finds the views and sends back and close
 * clicks to onSwallowClickListener. That listener forwards each click to the listener set through
 * setCloseButtonClickListener or setOnClickListener.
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

public class NXPAccountMenuGenerateCodeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private TextView receiveCodeLinkOtherDeviceCode;
    private TextView receiveCodeLinkOtherDeviceDescription;
    private View.OnClickListener closeButtonClickListener;
    private View.OnClickListener buttonClickListener;

    public NXPAccountMenuGenerateCodeView(Context context) {
        super(context);
    }

    public NXPAccountMenuGenerateCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());

        TextView title = findViewById(R.id.title);
        if(title != null) {
            title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        receiveCodeLinkOtherDeviceDescription = findViewById(R.id.account_menu_receive_code_link_other_device_desc);
        if(receiveCodeLinkOtherDeviceDescription != null) {
            receiveCodeLinkOtherDeviceDescription.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_code_desc));
        }
        // May be null if the layout lacks this id; setMigrationCode checks for that before
        // writing.
        receiveCodeLinkOtherDeviceCode = findViewById(R.id.account_menu_receive_code_link_other_device);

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
    public void setCloseButtonClickListener(View.OnClickListener onClickListener) {
        this.closeButtonClickListener = onClickListener;
    }

    /**
     * Stores the listener for the back button rather than attaching it to this layout.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
    }

    /**
     * Close clicks go to closeButtonClickListener and all others go to buttonClickListener.
     * Neither is null-checked, so set both before the buttons can be tapped.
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
     * Cuts the code at indexes 4, 8 and 12 and joins the parts with spaces, so "ABCD1234EFGH5678"
     * becomes "ABCD 1234 EFGH 5678". The input needs at least sixteen characters, otherwise
     * substring throws StringIndexOutOfBoundsException. Characters after the sixteenth are
     * dropped, and a null input throws NullPointerException.
     */
    public void setMigrationCode(String migrationCode){

        String suffix = migrationCode.substring(0,4);
        suffix += " ";
        suffix += migrationCode.substring(4,8);
        suffix += " ";
        suffix += migrationCode.substring(8,12);
        suffix += " ";
        suffix += migrationCode.substring(12,16);

        if(receiveCodeLinkOtherDeviceCode != null){
            receiveCodeLinkOtherDeviceCode.setText(suffix);
        }
    }
}
