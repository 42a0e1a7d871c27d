/*
 * Shows the account-menu screen for linking or changing the sign-in account, with a header and a
 * grid of membership entries built from a list of integers. Clicks from the back, close and
 * login-history buttons and from every grid item go through one shared click handler. That handler
 * sends each click to one of three listeners supplied by the owner. `setMembershipList` should be
 * called before the first `updateMembershipUI`, because the adapter is built from the list held at
 * that moment; later updates only refresh it.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginViewAdapter;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsPrivacyPolicyView;

public class NXPAccountMenuChangeView extends NXPConstraintLayout  implements NXPAccountMenuOnClickListener{

    private ImageView loginTitleImageView;
    private TextView accountMenuLinkAccountDesc;
    private View.OnClickListener buttonClickListener;
    private List<Integer> membershipList;
    private View.OnClickListener closeButtonClickListener;
    private ImageButton btnLoginHistory;
    private View.OnClickListener loginHistoryClickListener;
    /**
     * Routes clicks by view id: the close button goes to the close listener and the login-history
     * button to the history listener. Everything else, including the back button and grid items
     * that receive this handler through the adapter, goes to `buttonClickListener`. None of the
     * three listeners is null-checked, so each must be set before its view can be clicked.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.closeBtn){
                closeButtonClickListener.onClick(v);
            }else if(viewId == R.id.btnLoginHistory){
                loginHistoryClickListener.onClick(v);
            }else{
                buttonClickListener.onClick(v);
            }
        }
    };

    public NXPAccountMenuChangeView(Context context) {
        super(context);
    }

    public NXPAccountMenuChangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the views and wires the back, close and history buttons to the shared handler. The
     * fields set here are used later without checks, so this must run before
     * `setAccountDescription`.
     */
    protected void initView(){
        loginTitleImageView = findViewById(R.id.account_menu_selector_title_image);
        accountMenuLinkAccountDesc = findViewById(R.id.account_menu_link_account_desc);

        //backBtn onClick 지정
        View btnBack = this.findViewById(R.id.backBtn);
        if(btnBack != null){
            btnBack.setOnClickListener(onSwallowClickListener);
        }

        //close onClick 지정
        View btnClose = this.findViewById(R.id.closeBtn);
        if(btnClose != null){
           btnClose.setOnClickListener(onSwallowClickListener);
        }

        btnLoginHistory = findViewById(R.id.btnLoginHistory);

        if(btnLoginHistory != null){
           btnLoginHistory.setOnClickListener(onSwallowClickListener);
        }
    }

    public void setAccountDescription(int loginType){
        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance(getContext());

        TextView title = findViewById(R.id.title);
        if(title != null)
            title.setText(nxToyLocaleManager.getString(R.string.npres_account_menu_title));

        String descString;
        // Game Center and every other non-guest type get the same common text; only guests get
        // their own description.
        if(loginType == NPAccount.LoginTypeGameCenter){
            descString = nxToyLocaleManager.getString(R.string.npres_account_menu_link_account_common);
        }else if(loginType == NPAccount.LoginTypeGuest){
            descString = nxToyLocaleManager.getString(R.string.npres_account_menu_link_account_guest);
        }else{
            descString = nxToyLocaleManager.getString(R.string.npres_account_menu_link_account_common);
        }
        accountMenuLinkAccountDesc.setText(descString);
    }

    public void setCloseButtonClickListener(View.OnClickListener closeBtnOnclickListener){
        this.closeButtonClickListener = closeBtnOnclickListener;
    }

    public void setLoginHistoryButtonToRight(){
        if(btnLoginHistory == null)
            return;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnLoginHistory.getLayoutParams();
        // `-1` is `ConstraintLayout`'s unset value, so this drops the left anchor. The right
        // anchor to the parent then pins the button to the right edge instead.
        layoutParams.leftToLeft = -1;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        // Layout param changes only take effect once they are reassigned.
        btnLoginHistory.setLayoutParams(layoutParams);
    }

    public void setLoginHistoryClickListener(View.OnClickListener clickListener){
        this.loginHistoryClickListener = clickListener;
    }

    public void setMembershipList(List<Integer> membershipList) {
        ToyLog.d("setMembershipList :" + membershipList);
        if(membershipList == null)
            ToyLog.d("membershipList is null");
        // A null list is replaced by an empty one, so the adapter built later never receives null.
        this.membershipList = membershipList == null ? new ArrayList<>() : membershipList;
    }


    /**
     * Stores the listener instead of making this layout clickable. It becomes the fallback target
     * for the back button and the grid items.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setTermsAndPrivacyPolicy(final View.OnClickListener clickListener){

        NXPTermsPrivacyPolicyView termsView = findViewById(R.id.account_menu_change_terms_policy_layout);
        TextView textView = termsView.findViewById(R.id.tvTermsAndPrivacyPolicyLink);
        // Both the plain text and the link spans are forced to black.
        textView.setTextColor(Color.BLACK);
        textView.setLinkTextColor(Color.BLACK);

        termsView.setButtonClickListener(clickListener);
        termsView.show();
    }

    public void setTitleImageVisibility(int visibilityState){
        if(loginTitleImageView != null){
            loginTitleImageView.setVisibility(visibilityState);
        }
    }

    public void updateMembershipUI(Context context){

        RecyclerView recyclerContainer = findViewById(R.id.midContainer);
        if (recyclerContainer.getLayoutManager() instanceof GridLayoutManager) {
            int orientation = NPLoginUIUtil.getOrientation(context);
            // Portrait gives one column; any other orientation gives two.
            int columnCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
            ((GridLayoutManager) recyclerContainer.getLayoutManager()).setSpanCount(columnCount);
        }

        // The adapter and spacing decoration are created only on the first call. Adding the
        // decoration again on later calls would stack extra spacing, so later calls just refresh
        // the existing adapter.
        if (recyclerContainer.getAdapter() == null) {
            NXPLoginViewAdapter recyclerAdapter = new NXPLoginViewAdapter(membershipList, onSwallowClickListener);
            NXPLoginViewAdapter.GridSpacingItemDecoration itemDecoration = new NXPLoginViewAdapter.GridSpacingItemDecoration(context);
            recyclerContainer.setAdapter(recyclerAdapter);
            recyclerContainer.addItemDecoration(itemDecoration);

        } else {
            recyclerContainer.getAdapter().notifyDataSetChanged();
        }

    }
}
