/*
 * A login selection screen that lists login options in a RecyclerView and routes clicks on the
 * login, close and history buttons to listeners set by the host. initView looks up the title,
 * description and history views and points the history and close buttons at one shared click
 * handler, which is also passed to the list adapter. Callers set the membership list before
 * calling updateMembershipUI. That method picks one grid column in portrait and two otherwise,
 * then installs or swaps in an adapter built on the list. The text and visibility setters do
 * nothing while their views are still null.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginViewAdapter;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPLoginSelectView extends NXPConstraintLayout {

    private ImageView loginTitleImageView;
    private TextView loginTitleTextView;
    private TextView loginDescriptionTextView;
    private ImageButton btnLoginHistory;
    private View.OnClickListener loginHistoryClickListener;
    private View.OnClickListener closeButtonClickListener;
    private NXPLoginButtonClickListener loginButtonClickListener;
    /**
     * Null until setMembershipList runs; that setter never stores null.
     */
    private List<Integer> membershipList;

    @Override
    protected void initView() {
        loginTitleImageView = findViewById(R.id.login_title_image);
        loginTitleTextView = findViewById(R.id.tvLoginTitleArea);
        loginDescriptionTextView = findViewById(R.id.tvMessageArea);
        btnLoginHistory = findViewById(R.id.btnLoginHistory);
        // Both buttons share one handler, which tells them apart by view id.
        btnLoginHistory.setOnClickListener(onSwallowClickListener);
        View closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);


    }

    public NXPLoginSelectView(Context context) {
        super(context);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives String.valueOf of the clicked login button's tag, so a button with no tag arrives
     * as the text "null".
     */
    public interface NXPLoginButtonClickListener {
        void onClick(@NonNull String sentryName);
    }


    /**
     * 회원고 UI 업데이트
     */
    public void updateMembershipUI(Context context) {
        int spanCount;
        RecyclerView loginListRecyclerView = findViewById(R.id.midContainer);
        // The span count changes only when the layout manager is a grid; other layout managers
        // keep their own arrangement.
        if (loginListRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (NPLoginUIUtil.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 1;
            } else {
                spanCount = 2;
            }

            ((GridLayoutManager) loginListRecyclerView.getLayoutManager()).setSpanCount(spanCount);
        }

        if (loginListRecyclerView.getAdapter() == null) {
            // The adapter holds this list reference; setMembershipList after this point replaces
            // the field, so later calls give the RecyclerView an adapter built on the current list.
            NXPLoginViewAdapter loginViewAdapter = new NXPLoginViewAdapter(membershipList, onSwallowClickListener);
            // The spacing decoration is added only on first setup. swapAdapter below leaves
            // decorations in place, so repeated calls do not stack spacing.
            NXPLoginViewAdapter.GridSpacingItemDecoration decoration = new NXPLoginViewAdapter.GridSpacingItemDecoration(context);
            loginListRecyclerView.setAdapter(loginViewAdapter);
            loginListRecyclerView.addItemDecoration(decoration);
        } else {
            // With false, existing item views are not removed and recycled at once, and
            // RecyclerView rebinds them against the new adapter's data.
            loginListRecyclerView.swapAdapter(new NXPLoginViewAdapter(membershipList, onSwallowClickListener), false);
        }
    }


    /**
     * Dispatches on the clicked view's id. Clicks on views with other ids, or with no matching
     * listener set, are ignored.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int id = v.getId();
            if (id == R.id.login_button) {
                if (loginButtonClickListener != null) loginButtonClickListener.onClick(String.valueOf(v.getTag()));   // 로그인 버튼 클릭
            } else if (id == R.id.closeBtn) {
                if (closeButtonClickListener != null) closeButtonClickListener.onClick(v);                     // 닫기 버튼 클릭
            } else if (id == R.id.btnLoginHistory) {
                if (loginHistoryClickListener != null) loginHistoryClickListener.onClick(v);
            }
        }
    };

    public void setOnLoginButtonClickListener(@Nullable NXPLoginButtonClickListener listener) {
        this.loginButtonClickListener = listener;
    }

    public void setOnCloseButtonClickListener(@Nullable View.OnClickListener listener) {
        this.closeButtonClickListener = listener;
    }

    public void setTitleTextVisibility(int visibility) {
        if (loginTitleTextView != null)
            loginTitleTextView.setVisibility(visibility);
    }

    public void setTitleImageVisibility(int visibility) {
        if (loginTitleImageView != null)
            loginTitleImageView.setVisibility(visibility);
    }

    public void setDescriptionText(String descriptionText) {
        if (loginDescriptionTextView != null)
            loginDescriptionTextView.setText(descriptionText);
    }


    public void setTitleText(String title) {
        if (loginTitleTextView != null)
            loginTitleTextView.setText(title);
    }

    public void setLoginHistoryButtonToRight() {
        if (btnLoginHistory == null) {
            return;
        }

        // The cast assumes the history button sits directly inside a ConstraintLayout; any other
        // parent's params throw ClassCastException here.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnLoginHistory
                .getLayoutParams();
        // Clearing the left-to-left constraint and pinning right-to-right to the parent moves the
        // button to the parent's right edge. setLayoutParams then triggers the relayout.
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        btnLoginHistory.setLayoutParams(layoutParams);
    }

    public void setMembershipList(List<Integer> membershipList) {
        ToyLog.d("setMembershipList :" + membershipList);
        if (membershipList == null) {
            ToyLog.d("membershipList is null");
        }
        // Null becomes a new empty list, so the adapter built later always receives a list.
        this.membershipList = membershipList == null ? new ArrayList<>() : membershipList;
    }

    public void setOnHistoryRequestClickListener(View.OnClickListener historyRequestClickListener) {
        loginHistoryClickListener = historyRequestClickListener;
    }

    public void setTermsAndPrivacyPolicy(View.OnClickListener onClickListener) {
        // There is no null check here, so the layout must contain this view. show() returns early
        // if the policy view is already on screen.
        NXPTermsPrivacyPolicyView termsAndPrivacyPolicyView = findViewById(R.id.login_selector_terms_policy_layout);
        termsAndPrivacyPolicyView.setButtonClickListener(onClickListener);
        termsAndPrivacyPolicyView.show();
    }

}
