package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

/**
 * Told when the user taps a community banner.
 */
public interface NXPCommunityBannerListener {
    /**
     * The community dialog routes the banner by its link type.
     */
    void onClickBanner(NXToyCommunityBanner banner);
}
