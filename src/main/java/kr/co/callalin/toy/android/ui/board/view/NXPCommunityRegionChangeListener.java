/*
 * Callback asked to carry out a region change to the given community id from the given activity.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;

public interface NXPCommunityRegionChangeListener {
    void onRegionChange(Activity activity, long changeCommitmentCommunityId);
}
