/*
 * Tab button with an icon and a count badge. initView finds both and hides the badge; setCount
 * shows the badge with the count, capped at "99+", or hides it for zero or less; setIconResource
 * swaps the icon.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;

public class NXPCommunityTabItem
        extends NXPConstraintLayout {
    
    private ImageView icon;
    private TextView newBadge;
    
    public NXPCommunityTabItem(Context context) {
        super(context);
    }
    
    public NXPCommunityTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NXPCommunityTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hideNewBadge() {
        if (newBadge != null) {
            // INVISIBLE rather than GONE, so the badge keeps its space and the tab's layout does
            // not shift.
            newBadge.setVisibility(INVISIBLE);
        }
    }
    
    @Override
    protected void initView() {
        this.icon = findViewById(R.id.icon);
        this.newBadge = findViewById(R.id.new_badge);
        hideNewBadge();
    }

    public void setCount(int count) {
        // Ignored until initView has found the badge.
        if (newBadge == null) {
            return;
        }

        // For example, 5 shows "5", 100 shows "99+", and 0 or a negative count hides the badge.
        if (count > 0){
            if (count > 99){
                newBadge.setText("99+");
            } else {
                newBadge.setText(String.valueOf(count));
            }
            showNewBadge();
        } else {
            hideNewBadge();
        }

    }
    
    public void setIconResource(@DrawableRes int iconResource) {
        if (icon != null) {
            icon.setImageResource(iconResource);
        }
    }
    
    public void showNewBadge() {
        if (newBadge != null) {
            newBadge.setVisibility(VISIBLE);
        }
    }
}
