/*
 * Screen for moving the user to a different regional community. initView finds the confirm and
 * cancel buttons and the spinner, hides the top bar's back and close buttons, and fills the title
 * and guide texts from the locale manager. setRegionChangeList fills the spinner with each
 * region's userTitle and wires the buttons. Confirm reports the selected region's communityId to
 * the listener; cancel shows a toast and resets the spinner to the current community index.
 * setScreenOrientation switches the side margins of the two buttons between the landscape and
 * portrait dimensions.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

public class NXPCommunityRegionChangeView
        extends NXPConstraintLayout
        implements NXPCommunityContentView {
    
    private ImageButton confirmButton;
    private List<NXToyGetCommunityResult.NXPCommunityRegionChange> regionChangeList;
    private NXPCommunityRegionChangeButtonClickListener regionChangeButtonClickListener;
    /**
     * Spinner position of the user's present community; cancel returns the spinner to it.
     */
    private int currentCommunityIndex = 0;
    private Spinner regionChangeSpinner;

    private ImageButton cancelButton; // 지역 변경 취소 버튼

    private int orientation = 0;
    
    public NXPCommunityRegionChangeView(Context context) {
        super(context);
    }
    
    public NXPCommunityRegionChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NXPCommunityRegionChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing before initView has found the spinner.
     */
    private void setSelection(int selectedIndex) {
        if (regionChangeSpinner == null){
            return;
        }
        regionChangeSpinner.setSelection(selectedIndex);
        
    }
    
    @Override
    protected void initView() {

        confirmButton = findViewById(R.id.confirmButton);
        cancelButton = findViewById(R.id.cancelButton);
        regionChangeSpinner = findViewById(R.id.spinnerRegion);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        View topContainerView = findViewById(R.id.topContainer);
        // Back and close are looked up inside the top container, not the whole view. Their results
        // are not null-checked, so the layout must provide that container and these ids.
        ImageButton back = topContainerView.findViewById(R.id.backBtn);
        back.setVisibility(View.GONE);
        ImageButton close = topContainerView.findViewById(R.id.closeBtn);
        close.setVisibility(View.GONE);
        TextView title = topContainerView.findViewById(R.id.title);
        title.setText(localeManager.getString(R.string.npres_community_region_change));

        TextView guide = findViewById(R.id.textViewRegionChange);
        guide.setText(localeManager.getString(R.string.npres_community_region_change_guide));

        TextView penalty = findViewById(R.id.textViewNickNameRecreate);
        penalty.setText(localeManager.getString(R.string.npres_community_region_change_guide_nickname_warning));

        TextView community = findViewById(R.id.textViewChooseCommunity);
        community.setText(localeManager.getString(R.string.npres_community_select));

    }
    
    /**
     * The listener has to be set before confirm is pressed, because the click handler calls it
     * without a check.
     */
    public void setConfirmButtonClickListener(NXPCommunityRegionChangeButtonClickListener regionChangeConfirmListener) {
        this.regionChangeButtonClickListener = regionChangeConfirmListener;
    }
    
    /**
     * Stores the index for cancel and moves the spinner to it right away.
     */
    public void setCurrentCommunityIndex(int currentCommunityIndex) {
        this.currentCommunityIndex = currentCommunityIndex;
        setSelection(this.currentCommunityIndex);
    }
    
    public void setRegionChangeList(List<NXToyGetCommunityResult.NXPCommunityRegionChange> regions) {
        regionChangeList = regions;

        // A null or empty list is still stored, but the spinner adapter and button handlers keep
        // whatever they had before.
        if (regionChangeList == null || regionChangeList.isEmpty()){
            return;
        }

        // Spinner positions line up with list positions, which lets the confirm handler look up
        // the region by selected position.
        List<String> communityList = new ArrayList<>();
        for (NXToyGetCommunityResult.NXPCommunityRegionChange regionChange : regionChangeList) {
            communityList.add(regionChange.userTitle);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), R.layout.community_region_change_spinner_dropdown_item, communityList);
        regionChangeSpinner.setAdapter(adapter);

        confirmButton.setOnClickListener(v -> {
            int selectedPos = regionChangeSpinner.getSelectedItemPosition();
            // Reads from the regions argument captured by the lambda, the same list stored in
            // regionChangeList by this call.
            NXToyGetCommunityResult.NXPCommunityRegionChange regionChange = regions.get(selectedPos);
            long communityId = regionChange.communityId;
            regionChangeButtonClickListener.onRegionChangeButtonClicked(communityId);
        });

        cancelButton.setOnClickListener(view->{
            String msg = NXToyLocaleManager.getInstance(getContext()).getString(R.string.npres_community_region_change_canceled);
            NXToastUtil.show(getContext(), msg);
            setSelection(currentCommunityIndex);  // 다시 원래 지역으로 돌림.
        });
    }
    
    @Override
    public void setScreenOrientation(int screenOrientation) {
        // The same value twice is skipped. A first call with 1 or 2 proceeds, because orientation
        // starts at 0.
        if (orientation == screenOrientation) {
            return;
        }
        orientation = screenOrientation;

        // 방향에 따라 버튼 여백이 달라짐.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            // confirm 버튼
            if (confirmButton != null) {
                // The cast assumes the button sits directly in a ConstraintLayout. Its current
                // params are changed in place rather than replaced, with the right margin for
                // confirm and the left margin for cancel.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.community_region_change_button_margin_side_landscape);
            }
            // cancel 버튼
            if (cancelButton != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cancelButton.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.community_region_change_button_margin_side_landscape);
            }
        } else {
            // Any value other than landscape, portrait 1 included, gets the portrait side
            // dimension.
            if (confirmButton != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.community_region_change_button_margin_side_portrait);
            }
            if (cancelButton != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cancelButton.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.community_region_change_button_margin_side_portrait);
            }
        }
    }
}
