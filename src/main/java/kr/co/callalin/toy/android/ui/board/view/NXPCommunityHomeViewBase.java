/*
 * Abstract ConstraintLayout base for a community home screen. Subclasses must accept the community
 * result plus the banner and thread listeners, and they inherit the three standard view
 * constructors.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

public abstract class NXPCommunityHomeViewBase
        extends NXPConstraintLayout {
    
    public NXPCommunityHomeViewBase(Context context) {
        super(context);
    }

    public NXPCommunityHomeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public abstract void setBannerListener(NXPCommunityBannerListener bannerListener);

    /**
     * Receives the fetched community data. The implementation decides what to show from it and can
     * be passed null.
     */
    public abstract void setCommunityInfo(NXToyGetCommunityResult communityInfo);
    
    public abstract void setThreadListener(NXPCommunityThreadListener threadListener);
}
