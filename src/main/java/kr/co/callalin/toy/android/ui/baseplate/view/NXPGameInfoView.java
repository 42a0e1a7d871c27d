/*
 * Game information screen, made of a grid of rating images plus text fields for age rating,
 * service title, company name and company number. initView looks up every child view once and
 * hides the back button. Each setter then writes only to a view that was found, so a missing id
 * makes that setter do nothing. addGrbFieldRating can be called repeatedly, and each call appends
 * one image cell to the grid.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPGameInfoView extends NXPLinearLayout {
    private GridLayout grbInfoGridLayout;
    private TextView titleTextView;
    private ImageButton closeButton;

    private TextView ageRatingTextView;
    private TextView serviceTitleTextView;
    private TextView companyNameTextView;
    private TextView companyNoTextView;

    public NXPGameInfoView(Context context) {
        super(context);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPGameInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Inflates a fresh nxp_game_info_grb_image layout per call, sets its image and appends it.
     * Nothing is replaced or deduplicated, so two calls with the same id show two images.
     */
    public void addGrbFieldRating(int imageResourceId) {
        if(this.grbInfoGridLayout != null) {
            LinearLayout layout = (LinearLayout) inflate(getContext(), R.layout.nxp_game_info_grb_image, null);
            ImageView imageView = layout.findViewById(R.id.imgGrbRating);
            imageView.setImageResource(imageResourceId);

            this.grbInfoGridLayout.addView(layout);
        }
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        View backButton = findViewById(R.id.backBtn);
        // Kept INVISIBLE, not GONE, so its space in the layout remains.
        if(backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }

        grbInfoGridLayout = findViewById(R.id.gameGrbInfo);

        ageRatingTextView = findViewById(R.id.ageRating);
        serviceTitleTextView = findViewById(R.id.serviceTitle);

        companyNameTextView = findViewById(R.id.companyName);
        companyNoTextView = findViewById(R.id.companyNo);
    }

    /**
     * GameInfo 화면 타이틀을 설정한다.
     * @param title
     */
    public void setTitle(String title) {
        // Looks the title view up again on each call instead of relying on initView, so the title
        // can be set even when initView has not filled the field.
        titleTextView = findViewById(R.id.title);
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * 닫기 버튼 Click listener를 설정한다.
     * @param clickListener
     */
    public void setOnCloseButtonClickListener(View.OnClickListener clickListener) {
        // The listener goes straight onto the button with no enable flag in between, and a later
        // call replaces it.
        if(closeButton != null) {
            closeButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 연령 등급 정보를 설정한다.
     * @param ageRatingText
     */
    public void setAgeRating(String ageRatingText) {
        if(ageRatingTextView != null) {
            ageRatingTextView.setText(ageRatingText);
        }
    }

    /**
     * Select serviceTitle 정보를 설정한다.
     * @param serviceTitleText
     */
    public void setServiceTitleText(String serviceTitleText) {
        if(serviceTitleTextView != null) {
            serviceTitleTextView.setText(serviceTitleText);
        }
    }

    /**
     * 회사 이름을 설정한다.
     * @param companyNameText
     */
    public void setCompanyNameText(String companyNameText) {
        if(companyNameTextView != null) {
            companyNameTextView.setText(companyNameText);
        }
    }

    /**
     * 회사 대표 번호를 설정한다.
     * @param companyNoText
     */
    public void setCompanyNoText(String companyNoText) {
        if(companyNoTextView != null) {
            companyNoTextView.setText(companyNoText);
        }
    }
}
