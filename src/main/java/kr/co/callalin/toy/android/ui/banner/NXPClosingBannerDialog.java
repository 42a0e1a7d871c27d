/*
 * Shows an exit banner dialog built from banner JSON passed in its arguments. newInstance stores
 * that JSON and a theme, and createView parses it into endingBanner and builds an
 * NXPClosingBannerView. When the banner has an image URL, createView also loads it through the
 * shared ImageLoader, and it wires the view's buttons. Every tap ends in handleClosingBannerEvent,
 * including the close button, which goes through onBackPressed. That method passes the banner,
 * this dialog and an event code to NXBannerManager.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;

public class NXPClosingBannerDialog extends NPDialogBase {

    public static final String TAG = "NXPClosingBannerDialog";
    public static final String KEY_ENDING_BANNER_DATA =  "endingBannerData";

    /** landType for which no custom button is shown */
    private static final int WORK_ON_BTN_TYPE_NONE = 2;

    private NXToyBanner endingBanner;
    /**
     * Last bitmap delivered by the image loader; it is set only in the bridge's completion
     * callback.
     */
    private Bitmap closingBannerBitmap;

    /**
     * Wraps the view's listener so a finished load is cached in closingBannerBitmap first and then
     * forwarded. Failures are forwarded too, while start and cancel events stop at the
     * SimpleImageLoadingListener defaults. With a null listener the bitmap is still cached.
     */
    private SimpleImageLoadingListener createImageLoaderBridge(final ImageLoadingListener listener) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                closingBannerBitmap = loadedImage;
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }
        };
    }

    // eventType: 0 = banner image, 1 = custom button, 2 = exit button, 3 = back
    private void handleClosingBannerEvent(int eventType) {
        // Without an attached Activity the event is dropped instead of reaching the manager.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        NXBannerManager.getInstance().clickClosingBanner(activity, this, endingBanner, eventType);
    }

    /**
     * Sets up the process-wide ImageLoader singleton again, with disk caching on, before each
     * load, so any configuration made elsewhere is replaced. The result arrives later through the
     * listener.
     */
    private void loadImage(@NonNull String imageUrl, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader ignores a second init, so the existing instance is destroyed first to let
        // the new configuration apply.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }

        DisplayImageOptions defaultImageOption = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .build();

        imageLoader.init(new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(defaultImageOption).build());

        ImageLoader.getInstance().loadImage(imageUrl, defaultImageOption, listener);
    }

    /**
     * The activity is used only to pick the theme. The banner JSON is kept as a string in the
     * arguments and parsed later in createView.
     */
    public static NXPClosingBannerDialog newInstance(Activity activity, String endingBannerStringData) {
        NXPClosingBannerDialog dlg = new NXPClosingBannerDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_ENDING_BANNER_DATA, endingBannerStringData);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * Leaves endingBanner non-null in every case, so createView can read its fields without
     * checks. Null or empty JSON, or JSON that Gson maps to null, falls back to an empty
     * NXToyBanner unless a banner was already set, which is then kept.
     */
    private void setEnddingBannerData(String endingBannerJson) {
        ToyLog.d("Set Endding Banner Data. endingBannerJson:" + endingBannerJson);

        if (NXStringUtil.isNotNull(endingBannerJson)) {
            endingBanner = new Gson().fromJson(endingBannerJson, NXToyBanner.class);
        }

        if (endingBanner == null) {
            endingBanner = new NXToyBanner();
        }
    }

    @Override
    public View createView() {
        NXPClosingBannerView rootView = (NXPClosingBannerView) View.inflate(applicationContext, R.layout.nxp_closing_banner_view, null);

        // Must run before the field checks below, which all read endingBanner.
        setEnddingBannerData(getArguments().getString(KEY_ENDING_BANNER_DATA));
        // The close button goes through onBackPressed, so it reports event 3 before the base class
        // handles the back press.
        rootView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The banner is tappable only when it has an image URL. Otherwise the bundled default
        // image is shown and no banner listener is set, so the view ignores taps on it.
        if (NXStringUtil.isNotNull(endingBanner.imgURL)) {
            // rootView implements ImageLoadingListener, so the loaded bitmap ends up shown in its
            // image view.
            SimpleImageLoadingListener listener = createImageLoaderBridge(rootView);
            loadImage(endingBanner.imgURL, listener);

            rootView.setOnClosingBannerClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    handleClosingBannerEvent(0);
                }
            });
        } else {
            rootView.setDefaultClosingBannerImage();
        }

        // The custom button appears only with non-empty text and a landType other than 2. For
        // example, buttonText "Go" with landType 2 shows no button.
        if (NXStringUtil.isNotNull(endingBanner.buttonText) && endingBanner.landType != WORK_ON_BTN_TYPE_NONE) {
            rootView.setCustomButton(endingBanner.buttonText, new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    handleClosingBannerEvent(1);
                }
            });
        }

        // The exit label is looked up through the locale manager rather than read straight from
        // resources.
        rootView.setExitButton(NXToyLocaleManager.getInstance(applicationContext).getString(R.string.quit_game), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                handleClosingBannerEvent(2);
            }
        });

        return rootView;
    }

    @Override
    public void onBackPressed() {
        handleClosingBannerEvent(3);
        super.onBackPressed();
    }
}
