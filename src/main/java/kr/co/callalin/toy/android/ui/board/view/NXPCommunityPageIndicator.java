/*
 * Horizontal row of dots marking which page is current. setPageCount grows or shrinks the row to
 * the requested count, inflating one dot layout per new page, and then clamps the current index.
 * setCurrentIndex marks one dot selected and clears the previous one, so each dot's look comes
 * from its selected state.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPCommunityPageIndicator
        extends NXPLinearLayout {
    
    /**
     * -1 means no dot is selected yet. The first setPageCount with a positive count selects dot 0.
     */
    private int currentIndex = -1;
    private ArrayList<View> dotViews = new ArrayList<>();
    
    public NXPCommunityPageIndicator(Context context) {
        super(context);
    }
    
    public NXPCommunityPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NXPCommunityPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
    }
    
    public void setCurrentIndex(int index) {
        // Out-of-range indexes are ignored, including any index while there are no dots.
        if (index < 0 || index >= dotViews.size()) {
            return;
        }
        if (currentIndex == index) {
            return;
        }
        
        int oldIndex = currentIndex;
        currentIndex = index;
        
        View dotView = dotViews.get(index);
        dotView.setSelected(true);

        // The old index can be -1, or past the end after a shrink, so it is checked before
        // deselecting.
        if (oldIndex >= 0 && oldIndex < dotViews.size()) {
            View oldDotView = dotViews.get(oldIndex);
            oldDotView.setSelected(false);
        }
    }
    
    public void setPageCount(int count) {
        if (dotViews.size() == count) {
            return;
        }
        
        if (dotViews.size() < count) {
            int size = dotViews.size();
            for (int i = size; i < count; i++) {
                // With a null root the dot's own layout_* attributes are not applied, and addView
                // gives it default params.
                View dotView = inflate(getContext(), R.layout.nxp_community_page_indicator_dot_view, null);
                addView(dotView);
                dotViews.add(dotView);
            }   
        } else { // dotViews.size() > count
            // Dots are collected during the loop and removed from the list afterwards, so the loop
            // indexes stay valid. For example, going from 5 dots to a count of 3 removes indexes 3
            // and 4.
            ArrayList<View> willRemove = new ArrayList<>();
            for (int i = count; i < dotViews.size(); i++) {
                View dotView = dotViews.get(i);
                removeView(dotView);
                willRemove.add(dotView);
            }
            if (willRemove.size() > 0) {
                dotViews.removeAll(willRemove); 
            }
        }

        // Clamps the selection: current index 4 with count 3 moves to 2. With count 0 the call
        // setCurrentIndex(-1) is ignored, so currentIndex keeps its old value.
        if (currentIndex < 0) {
            setCurrentIndex(0);
        } else if (currentIndex >= count) {
            setCurrentIndex(count - 1);
        }
    }
}
