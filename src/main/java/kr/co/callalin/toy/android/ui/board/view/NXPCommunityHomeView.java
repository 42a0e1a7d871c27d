/*
 * Lays out a community home of up to two content areas, place1 and place2, each a home content
 * view. setCommunityInfo reads the home type and fills the areas: type 1 shows a full banner in
 * place1 alone, type 2 adds a banner list in place2 under or beside that full banner, and type 3
 * shows a banner list in place1 alone. setScreenOrientation stores the orientation, passes it to
 * the visible areas and rebuilds the ConstraintLayout params. The areas sit side by side in
 * landscape, are stacked in portrait, and place1 fills the view when place2 is hidden. Changing
 * this view's visibility starts or stops banner auto-scroll through resume and pause.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

/**
 * 커뮤니티 홈 화면
 */

public class NXPCommunityHomeView
        extends NXPCommunityHomeViewBase
        implements NXPCommunityContentView {
    
    // 양쪽에 붙이는 것이다.
    private NXPCommunityHomeContentView place1;
    /**
     * Second area, used only by home type 2. Types 1 and 3 set it to GONE.
     */
    private NXPCommunityHomeContentView place2;
    
    // 각 위치에 붙일 뷰들의 orientation 상태를 맞추기 위해 저장한다.
    private int orientation = 0;

    /**
     * 커뮤니티 홈에 대한 정보를 들고 있는다.
     */
    private NXToyGetCommunityResult communityInfo;
    
    public NXPCommunityHomeView(Context context) {
        super(context);
    }
    
    public NXPCommunityHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NXPCommunityHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 두 영역이 모두 보일 때만 방향에 맞춰 나누어 배치하고, place1 만 보이면 전체를 채운다.
     */
    private void layoutContentView() {
        // Layout is skipped while place1 is missing or not visible.
        if (place1 == null || place1.getVisibility() != VISIBLE) {
            return;
        }
        // With place2 hidden, place1 fills the parent whatever the orientation.
        if (place2 == null || place2.getVisibility() != VISIBLE) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            place1.setLayoutParams(layoutParams);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutLandscapeContentView();
        } else {
            // Any other orientation value, including the initial 0, takes the stacked portrait
            // layout.
            layoutPortraitContentView();
        }
    }
    
    private void layoutLandscapeContentView() {
        // Width 0 (match constraint) together with dimensionRatio "820:820" asks ConstraintLayout
        // to size place1 square against its full height, so 600 px tall gives 600 px wide.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.dimensionRatio = "820:820";
        place1.setLayoutParams(layoutParams);

        layoutParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        // place2 runs from place1's right edge to this view's own right edge, found through
        // getId(), and so takes the remaining width.
        layoutParams.leftToRight = R.id.place1;
        layoutParams.rightToRight = getId();
        place2.setLayoutParams(layoutParams);
    }
    
    private void layoutPortraitContentView() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Height is derived from the full width at 940:820, so 940 px wide gives 820 px tall.
        // place2 then fills from place1's bottom to this view's bottom.
        layoutParams.dimensionRatio = "940:820";
        place1.setLayoutParams(layoutParams);
        
        layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.topToBottom = R.id.place1;
        layoutParams.bottomToBottom = getId();
        place2.setLayoutParams(layoutParams);
    }

    /**
     * 픽스된 배너 영역 하나로 이루어진다.
     */
    private void prepareHomeType1() {
        if (place2 != null) {
            place2.setVisibility(GONE);
        }

        if (place1 == null) {
            return;
        }
        List<NXToyCommunityBanner> banners = null;
        
        // communityInfo and its communityHome are non-null here because setCommunityInfo returns
        // early otherwise. A missing place1 section passes null banners to showFullBanner.
        NXToyCommunityHome.NXToyCommunityHomePlace place = communityInfo.communityHome.place1;
        if (place != null) {
            banners = place.banners;
        }
        place1.showFullBanner(banners);
    }

    /**
     * 픽스드 배너 + 작은 배너 리스트로 이루어진다.
     */
    private void prepareHomeType2() {
        // Both areas are filled and become visible through their show calls. place2 is not hidden
        // here, unlike in types 1 and 3.
        List<NXToyCommunityBanner> place1BannerList = null;
        NXToyCommunityHome.NXToyCommunityHomePlace place1Info = communityInfo.communityHome.place1;
        if (place1Info != null) {
            place1BannerList = place1Info.banners;
        }
        place1.showFullBanner(place1BannerList);
        
        List<NXToyCommunityBanner> place2BannerList = null;

        NXToyCommunityHome.NXToyCommunityHomePlace place2Info = communityInfo.communityHome.place2;
        if (place2Info != null) {
            place2BannerList = place2Info.banners;
        }
        // The two strings are the landscape and portrait banner ratios, in that order.
        place2.showBannerList(place2BannerList, "820:218", "940:218", NXToyCommunityHome.NXToyCommunityHomeType.TYPE2);
    }

    /**
     * 배너 리스트 하나로만 이루어진다.
     */
    private void prepareHomeType3() {
        if (place2 != null) {
            place2.setVisibility(GONE);
        }

        if (place1 == null) {
            return;
        }
        List<NXToyCommunityBanner> banners = null;
        NXToyCommunityHome.NXToyCommunityHomePlace place = communityInfo.communityHome.place1;
        if (place != null) {
            banners = place.banners;
        }

        // A single list uses 1640:480 in landscape, twice the 820 width of type 2, and 940:480 in
        // portrait.
        place1.showBannerList(banners, "1640:480", "940:480", NXToyCommunityHome.NXToyCommunityHomeType.TYPE3);
    }
    
    @Override
    protected void initView() {
        place1 = findViewById(R.id.place1);
        place2 = findViewById(R.id.place2);
    }
    
    /**
     * Forwards to both areas whatever their visibility. Each area acts only if its own full banner
     * is visible.
     */
    public void pause() {
        if (place1 != null) {
            place1.pause();
        }
        if (place2 != null) {
            place2.pause();
        }
    }

    public void resume() {
        if (place1 != null) {
            place1.resume();
        }
        if (place2 != null) {
            place2.resume();
        }
    }
    
    @Override
    public void setBannerListener(NXPCommunityBannerListener bannerListener) {
        if (place1 != null) {
            place1.setBannerListener(bannerListener);
        }
        if (place2 != null) {
            place2.setBannerListener(bannerListener);
        }
    }

    /**
     * 위치 타입에 따라 컨텐츠가 다르다.
     */
    @Override
    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        // The result is stored even when it is null or incomplete. A missing home, or a type that
        // valueOrNullOf maps to null, leaves the areas as they were.
        this.communityInfo = communityInfo;
        
        if (communityInfo == null || communityInfo.communityHome == null) {
            return;
        }
        NXToyCommunityHome.NXToyCommunityHomeType type = NXToyCommunityHome.NXToyCommunityHomeType.valueOrNullOf(communityInfo.communityHome.communityHomeType);
        if (type == null) {
            return;
        }
        // Filling the areas does not rebuild the layout params. layoutContentView runs only from
        // setScreenOrientation, when the orientation value changes.
        switch (type) {
            case TYPE1:
                prepareHomeType1();
                break;
            case TYPE2:
                prepareHomeType2();
                break;
            case TYPE3:
                prepareHomeType3();
                break;
        }
    }
    
    @Override
    public void setScreenOrientation(int screenOrientation) {
        // The same value twice is ignored. A first call with 1 or 2 always proceeds, because the
        // field starts at 0.
        if (orientation == screenOrientation) {
            return;
        }
        orientation = screenOrientation;
        // Only visible areas are told, so a hidden place2 does not receive this orientation.
        if (place1 != null && place1.getVisibility() == VISIBLE) {
            place1.setScreenOrientation(screenOrientation);
        }
        if (place2 != null && place2.getVisibility() == VISIBLE) {
            place2.setScreenOrientation(screenOrientation);
        }
        layoutContentView();
    }

    @Override
    public void setThreadListener(NXPCommunityThreadListener threadListener) {
        if (place1 != null) {
            place1.setThreadListener(threadListener);
        }
        if (place2 != null) {
            place2.setThreadListener(threadListener);
        }
    }
    
    @Override
    public void setVisibility(int visibility) {
        // super runs first so the new visibility is in place before the children restart or stop
        // auto-scroll. Any value other than VISIBLE, INVISIBLE or GONE alike, pauses.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            resume();
        } else {
            pause();
        }
    }
}
