/*
 * Lays out an exit banner made of an image plus exit, custom and close buttons, and shows a bitmap
 * delivered by the image loader. initView attaches one shared click listener to each child it
 * finds, and that listener dispatches by id to listener fields. The setters only store those
 * fields. Dispatch reads them at click time, so they may be set after initView. A tap on a view
 * with no stored listener does nothing.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPClosingBannerView extends NXPRelativeLayout implements ImageLoadingListener {
    private View.OnClickListener closeButtonClickListener;
    private Button exitButton;
    private View.OnClickListener exitButtonClickListener;
    private Button customButton;
    private View.OnClickListener customButtonClickListener;
    private ImageView backgroundImageView;
    private View.OnClickListener closingBannerClickListener;
    private Button closeButton;

    /**
     * Routes each tap to the listener stored for that view's id; a listener that is unset makes
     * the tap a no-op.
     */
    private NXClickListener onSwallowClickSListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.closingBannerExitButton) {
                if (exitButtonClickListener != null) {
                    exitButtonClickListener.onClick(v);
                }
            } else if (viewId == R.id.closingBannerCustomButton) {
                if (customButtonClickListener != null) {
                    customButtonClickListener.onClick(v);
                }
            } else if (viewId == R.id.closingBannerImageView) {
                if (closingBannerClickListener != null) {
                    closingBannerClickListener.onClick(v);
                }
            } else if (viewId == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
            }
        }
    };

    public NXPClosingBannerView(Context context) {
        super(context);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A child missing from the layout stays null, and its setters then do nothing.
     */
    @Override
    protected void initView() {
        backgroundImageView = (ImageView) findViewById(R.id.closingBannerImageView);
        if (backgroundImageView != null) {
            backgroundImageView.setOnClickListener(onSwallowClickSListener);
        }

        exitButton = (Button) findViewById(R.id.closingBannerExitButton);
        if (exitButton != null) {
            exitButton.setOnClickListener(onSwallowClickSListener);
        }

        customButton = (Button) findViewById(R.id.closingBannerCustomButton);
        if (customButton != null) {
            customButton.setOnClickListener(onSwallowClickSListener);
        }

        closeButton = (Button) findViewById(R.id.closeBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickSListener);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (backgroundImageView != null) {
            backgroundImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        ToyLog.d("closingBanner image load failed. imageUri:" + s + " , failReason:" + failReason);
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    /**
     * The only method here that makes the custom button visible. If the button is missing from the
     * layout, the listener is not stored either.
     */
    public void setCustomButton(String text, View.OnClickListener listener) {
        if (customButton != null) {
            customButton.setVisibility(View.VISIBLE);
            customButton.setText(text);
            customButtonClickListener = listener;
        }
    }

    /**
     * Shows the bundled drawable at its own size, centered, in place of a downloaded banner.
     */
    public void setDefaultClosingBannerImage() {
        if (backgroundImageView != null) {
            backgroundImageView.setImageResource(R.drawable.nexon_logo);
            backgroundImageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * Sets only the text and the listener; visibility stays as the layout defines it.
     */
    public void setExitButton(String text, View.OnClickListener listener) {
        if (exitButton != null) {
            exitButton.setText(text);
            exitButtonClickListener = listener;
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setOnClosingBannerClickListener(View.OnClickListener listener) {
        closingBannerClickListener = listener;
    }
}
