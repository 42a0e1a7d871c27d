/*
 * Callback fired with the community id chosen in the region change view when its confirm button is
 * pressed.
 */
package kr.co.callalin.toy.android.ui.board.view;

public interface NXPCommunityRegionChangeButtonClickListener {
    void onRegionChangeButtonClicked(long changeCommitmentCommunityId);
}
