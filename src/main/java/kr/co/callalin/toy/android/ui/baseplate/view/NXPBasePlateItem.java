/*
 * Single tile of the baseplate grid, made of a container, an icon and a title. initView looks up
 * the three child views. Each setter writes to its child only when the lookup found it, so a
 * setter called before initView, or with a layout lacking that id, does nothing.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPBasePlateItem extends NXPLinearLayout {
    private View containerView;
    private TextView baseplateTitle;
    private ImageView baseplateIcon;

    public NXPBasePlateItem(Context context) {
        super(context);
    }

    public NXPBasePlateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBasePlateItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initView() {
        baseplateTitle = findViewById(R.id.baseplate_item_title);
        baseplateIcon = findViewById(R.id.baseplate_icon);
        containerView = findViewById(R.id.baseplate_item);
    }

    /**
     * Redirects the background to the inner container rather than this layout. NXPBaseplateView
     * uses this to draw its border selectors.
     */
    @Override
    public void setBackgroundResource(int resid) {
        if(containerView != null) {
            containerView.setBackgroundResource(resid);
        }
    }

    /**
     * The icon is applied as the ImageView background, not its image source, so it fills the view
     * bounds.
     */
    public void setIcon(Drawable icon) {
        if(baseplateIcon != null) {
            baseplateIcon.setBackground(icon);
        }
    }

    public void setIconResource(@DrawableRes int resouceId) {
        if(baseplateIcon != null) {
            baseplateIcon.setBackgroundResource(resouceId);
        }
    }

    public void setTitle(String title) {
        if(baseplateTitle != null) {
            baseplateTitle.setText(title);
        }
    }
}
