package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NXPBannerView extends NXPRelativeLayout implements NXPWebViewClientInterface {
    private static final String formattedHtml = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\"></head><body style='margin:0;padding:0; background-color:#454545;'><script>function c(){document.location.href='npbanner://clickimg';}</script><style type='text/css'>img { width: 100%% ; height: auto; }</style><img onclick='c()' src=\"%s\"/></body></html>";
    private static final String ENCODING_TYPE = "UTF8";
    private static final String MIME_TYPE ="text/html";
    /**
     * Click types passed as the second argument of NXPBannerClickListener.onClick.
     */
    public static final int CLICK_BUTTON = 0;
    public static final int CLICK_IMAGE = 1;

    private RelativeLayout webviewContainer;
    private WebView bannerWebView;
    private ProgressBar progressBar;
    private CheckBox dontShowTodayCheckBox;
    private TextView dontshowTodayText;
    private View.OnClickListener closeButtonClickListener;
    private NXPBannerClickListener bannerClickListener;
    private NXPBannerCheckBoxChangeListener checkBoxChangeListener;
    private TextView workOnButtonTextView;
    private View workOnButtonLayout;

    /**
     * Key reported with every click; it stays -1017 until loadUrl or setBannerKey replaces it.
     */
    private int bannerKey = -1017;

    public interface NXPBannerClickListener {
        void onClick(int index, int clickType);
    }

    public interface NXPBannerCheckBoxChangeListener {
        void onChangeCheckBox(boolean isChecked);
    }

    public NXPBannerView(Context context) {
        super(context);
    }

    public NXPBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Flips the checkbox and tells checkBoxChangeListener the new state. setChecked, by contrast,
     * changes the state without notifying anyone.
     */
    private void toggleCheckBox() {
        if (dontShowTodayCheckBox != null) {
            boolean replacedCheckVal = !dontShowTodayCheckBox.isChecked();
            dontShowTodayCheckBox.setChecked(replacedCheckVal);
            if (checkBoxChangeListener != null) {
                checkBoxChangeListener.onChangeCheckBox(replacedCheckVal);
            }
        }
    }

    /**
     * Shared by the close button, the work-on button and the don't-show-today row; clicks from any
     * other id are ignored.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int btnId = v.getId();
            if (btnId == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
            } else if (btnId == R.id.bannerWorkOnButtonLayout) {
                if (bannerClickListener != null) {
                    bannerClickListener.onClick(bannerKey, CLICK_BUTTON);
                }
            } else if (btnId == R.id.dontShowTodayLayout) {
                toggleCheckBox();
            }
        }
    };

    /**
     * The WebView is kept only if the container exists and is then added to fill it. Without a
     * container a later loadUrl just logs and returns.
     */
    public void addBannerWebView(WebView bannerWebView) {
        if (bannerWebView == null) {
            return;
        }

        if (webviewContainer != null) {
            this.bannerWebView = bannerWebView;
            webviewContainer.addView(bannerWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
     */
    public List<Integer> getBackupResouceIdList() {
        return Arrays.asList(R.id.bannerProgressBar, R.id.dontShowTodayCheckBox, R.id.dontShowTodayText, R.id.bannerWorkOnButtonTextView, R.id.bannerWorkOnButtonLayout);
    }

    /**
     * Returns an empty string when the layout has no button text view.
     */
    public CharSequence getWorkOnButtonText() {
        if (workOnButtonTextView == null) {
            return "";
        }

        return workOnButtonTextView.getText();
    }

    /**
     * Each child is looked up by id and may be missing; every later use checks for null.
     */
    @Override
    protected void initView() {
        webviewContainer = (RelativeLayout) findViewById(R.id.bannerWebviewContainer);
        progressBar = (ProgressBar) findViewById(R.id.bannerProgressBar);
        dontShowTodayCheckBox = (CheckBox) findViewById(R.id.dontShowTodayCheckBox);
        dontshowTodayText = (TextView) findViewById(R.id.dontShowTodayText);
        workOnButtonTextView = (TextView) findViewById(R.id.bannerWorkOnButtonTextView);
        workOnButtonLayout = findViewById(R.id.bannerWorkOnButtonLayout);

        if (workOnButtonLayout != null) {
            workOnButtonLayout.setOnClickListener(onSwallowClickListener);
        }

        final View closeBtn = findViewById(R.id.closeBtn);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onSwallowClickListener);
        }

        final View dontShowTodayLayout = findViewById(R.id.dontShowTodayLayout);
        if (dontShowTodayLayout != null) {
            dontShowTodayLayout.setOnClickListener(onSwallowClickListener);
        }

        // All three click targets share this listener instance, so this one setting applies to
        // each of them.
        onSwallowClickListener.setClickEventDelayTime(300L);
    }

    public boolean isCheckedDontShowToday() {
        if (dontShowTodayCheckBox == null) {
            ToyLog.d("dontShowTodyCheckBox is null.");
            return false;
        }

        return dontShowTodayCheckBox.isChecked();
    }

    /**
     * The key is stored before loading so clicks on the new page report it. For example, url
     * "a.png" with key 5 loads a page whose img src is "a.png", and a tap on it reports onClick(5,
     * CLICK_IMAGE).
     */
    public void loadUrl(String url, int key) {
        if (bannerWebView == null) {
            ToyLog.d("In loadBanner, bannerWebView is null");
            return;
        }

        bannerKey = key;
        bannerWebView.loadDataWithBaseURL(null, String.format(formattedHtml, url), MIME_TYPE, ENCODING_TYPE, null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hides the progress bar when a page finishes; onPageStarted shows it again for the next
        // load.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToyLog.e("onReceivedError, errorCode " + errorCode + " description " + description + " url " + failingUrl);
    }

    @Nullable
    public WebView removeBannerWebView() {
        if (webviewContainer == null) {
            return null;
        }

        webviewContainer.removeView(bannerWebView);
        WebView removedWebView = bannerWebView;
        bannerWebView = null;

        return removedWebView;
    }

    public void setBannerKey(int bannerKey) {
        this.bannerKey = bannerKey;
    }

    public void setCheckBoxButtonText(CharSequence text) {
        if (dontshowTodayText != null) {
            dontshowTodayText.setText(text);
        }
    }

    public void setChecked(boolean checked) {
        if (dontShowTodayCheckBox != null) {
            dontShowTodayCheckBox.setChecked(checked);
        }
    }

    public void setOnBannerClickListener(NXPBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public void setOnCheckBoxChangeListener(NXPBannerCheckBoxChangeListener listener) {
        this.checkBoxChangeListener = listener;
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButtonClickListener = listener;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    public void setWorkOnButtonText(CharSequence text) {
        if (workOnButtonTextView != null) {
            workOnButtonTextView.setText(text);
        }
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setWorkOnButtonVisibility(int visibility) {
        if (workOnButtonLayout == null) {
            return;
        }
        workOnButtonLayout.setVisibility(visibility);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("npbanner://clickimg")) {
            if (bannerClickListener != null) {
                bannerClickListener.onClick(bannerKey, CLICK_IMAGE);
            }

            return true;
        }

        return false;
    }

    /**
     * Manual progress control that works independently of the page callbacks.
     */
    public void showProgrees() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void stopProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
