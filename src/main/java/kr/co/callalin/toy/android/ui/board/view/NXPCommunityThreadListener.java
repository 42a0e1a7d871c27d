package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/**
 * Told when the user taps a community thread.
 */
public interface NXPCommunityThreadListener {
    /**
     * Receives the thread of the tapped row or item.
     */
    void onClickThread(NXToyCommunityThread thread);
}
