/*
 * Shows an add-device screen that asks which operating system the other device runs, with one
 * Android button and one iOS button. initView sets the localized title, description and labels,
 * and routes both platform buttons plus back and close through onSwallowClickListener. The close
 * button calls closeButtonClickListener. The Android, iOS and back buttons all call
 * buttonClickListener, which receives the clicked view and therefore its id.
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

public class NXPAccountMenuSelectPlatformView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

    private View.OnClickListener closeButtonClickListener;
    private View.OnClickListener buttonClickListener;

    public NXPAccountMenuSelectPlatformView(Context context) {
        super(context);
    }

    public NXPAccountMenuSelectPlatformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());

        TextView title = findViewById(R.id.title);
        if(title != null) {
            title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        // The platform buttons are only local variables, so after a click the view id handed to
        // buttonClickListener is the only way to tell them apart.
        Button androidButton = findViewById(R.id.account_menu_select_android_link_other_device_btn);
        if(androidButton != null){
            androidButton.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_android));
            androidButton.setOnClickListener(onSwallowClickListener);
        }

        Button iosButton = findViewById(R.id.account_menu_select_ios_link_other_device_btn);
        if(iosButton != null){
            iosButton.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_ios));
            iosButton.setOnClickListener(onSwallowClickListener);
        }

        TextView osDesc = findViewById(R.id.account_menu_select_os_link_other_device_desc);

        if(osDesc != null){
            osDesc.setText(localeManager.getString(R.string.npres_account_menu_link_other_device_os_select_desc));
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
    public void setCloseButtonClickListener(View.OnClickListener onClickListener) {
        this.closeButtonClickListener = onClickListener;
    }

    /**
     * Stores the listener for the platform and back buttons rather than making this layout
     * clickable.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
    }

    /**
     * Neither listener is null-checked, so both must be set before any routed button can be
     * tapped.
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
