package kr.co.callalin.toy.android.ui.board.view;

/**
 * A view shown in the community's content area; it lays itself out again for the screen
 * orientation (1 portrait, 2 landscape).
 */
public interface NXPCommunityContentView {
    /**
     * The community dialog calls this again on each configuration change.
     */
    void setScreenOrientation(int screenOrientation);
}
