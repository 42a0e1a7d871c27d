/*
 * Shows a themed dialog of share buttons and sends the given title, content and URL through the
 * chosen channel, then reports an NXToyShareResult to the listener set by setResultListener and
 * closes. newInstance stores the text in the arguments, and createView reads it back into fields
 * and builds a list of six share types sorted by type number. The inner adapter renders each type
 * as a button whose tag is that number. A click parses the tag and routes SMS and email to SENDTO
 * intents, Facebook to NPFacebook, and the rest to a package-bound ACTION_SEND, or to a store page
 * when no app can take it. Launched activities report back through a callback registered with
 * NPActivityResultManager under the Share request tag.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPShareView;
import kr.co.callalin.toy.listener.NPListener;

public class NPShareDialog extends NPDialogBase {
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_URL = "url";
    public static final String TAG = "NPShareDialog";
    private NXPShareView shareView;
    private String title;
    private String content;
    private List<NXToyShareType> shareTypeButtonList;
    private NXPShareTypeListAdapter shareListAdapter;
    private String url;
    private NPListener resultListener = null;
    /**
     * Every button the adapter builds shares this listener. The tag set in getView is the type
     * number, so toString and parseInt turn it back into an int; for example, a tag set from
     * SMS.getType() matches the first branch.
     */
    private NXClickListener shareSnsClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            int shareAppNo = Integer.parseInt(v.getTag().toString());
            // Stays empty when the number matches none of the four app types below, and is passed
            // to share as it is.
            String packageName = "";
            if (shareAppNo == NXToyShareType.SMS.getType()) {
                SMS(shareAppNo);
            } else if (shareAppNo == NXToyShareType.EMAIL.getType()) {
                Email(shareAppNo);
            } else {
                if (shareAppNo == NXToyShareType.BAND.getType()) {
                    packageName = NXToyShareType.BAND.getPackageName();
                } else if (shareAppNo == NXToyShareType.LINE.getType()) {
                    packageName = NXToyShareType.LINE.getPackageName();
                } else if (shareAppNo == NXToyShareType.TWITTER.getType()) {
                    packageName = NXToyShareType.TWITTER.getPackageName();
                } else if (shareAppNo == NXToyShareType.FACEBOOK.getType()) {
                    packageName = NXToyShareType.FACEBOOK.getPackageName();
                }
                share(shareAppNo, packageName);
            }
        }
    };

    /**
     * Unlike SMS, this checks availability before starting. With no mailto handler it reports
     * SHARE_NOT_INSTALLED through reportNotInstalled instead of catching an exception.
     */
    private void Email(int shareAppNo) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The URL goes on its own line after the content, and the title goes only into the
        // subject.
        emailIntent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);

        if (NXActivityUtil.isIntentAvailable(getActivity(), emailIntent) == false) {
            reportNotInstalled(shareAppNo);
        } else {
            commonShareActivityForResult(getActivity(), emailIntent, shareAppNo, NXToyErrorCode.SUCCESS.getCode(), "", resultListener);
        }
    }

    private void SMS(int shareAppNo) {
        // When no app handles smsto, starting fails: the listener gets SHARE_NOT_INSTALLED and the
        // dialog closes.
        final Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));

        // Unlike the email body, the SMS text puts the title in brackets on its first line.
        String message = "[" + title + "]\n" + content + "\n" + url;
        smsIntent.putExtra("sms_body", message);

        try {
            commonShareActivityForResult(getActivity(), smsIntent, shareAppNo, NXToyErrorCode.SUCCESS.getCode(), "", resultListener);
        } catch (ActivityNotFoundException e) {
            reportNotInstalled(shareAppNo);
        }
    }

    /**
     * No app handles the share's intent: the listener gets SHARE_NOT_INSTALLED and the dialog
     * closes without launching anything.
     */
    private void reportNotInstalled(int shareAppNo) {
        if (resultListener != null) {
            NXToyShareResult shareResult = new NXToyShareResult(NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), "Application for share method is not installed", "");
            shareResult.result.shareAppNo = shareAppNo;
            resultListener.onResult(shareResult);
        }
        dismiss();
    }

    /**
     * Registers a callback for the Share request code, then starts the intent with that same code.
     * The callback ignores resultCode and data, so the listener gets the errorCode and
     * errorMessage fixed here whatever the launched app returns. A backed-out email still reports
     * SUCCESS, and the store redirect reports SHARE_NOT_INSTALLED. The callback dismisses the
     * dialog in either case.
     */
    private void commonShareActivityForResult(Activity activity, Intent intent, final int shareAppNo, final int errorCode, final String errorMessage, final NPListener listener) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(NXToyRequestTag.Share.getValue(), new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (listener != null) {
                    NXToyShareResult shareResult = new NXToyShareResult(errorCode, errorMessage, "");
                    shareResult.result.shareAppNo = shareAppNo;
                    listener.onResult(shareResult);
                }
                dismiss();
            }
        });
        // Uses the same Share value as the registration above, which pairs this launch with that
        // callback.
        activity.startActivityForResult(intent, NXToyRequestTag.Share.getValue());
    }

    /**
     * Packs the toy default theme for the activity and the three share strings into the arguments
     * Bundle, which createView reads back.
     */
    public static NPShareDialog newInstance(Activity activity, String title, String content, String url) {
        NPShareDialog npShareDialog = new NPShareDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_URL, url);
        npShareDialog.setArguments(args);

        return npShareDialog;
    }

    private void share(final int shareAppNo, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Uses the same bracketed-title text as SMS. setPackage limits the intent to one app, so
        // the availability check below asks whether that app can take text/plain.
        intent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]\n" + content + "\n" + url);
        intent.setPackage(packageName);

        if (NXActivityUtil.isIntentAvailable(getActivity(), intent)) {
            // Facebook goes through NPFacebook instead of this intent, which here only confirms
            // that the app is present.
            if (shareAppNo == NXToyShareType.FACEBOOK.getType()) {
                NPFacebook facebook = new NPFacebook(getActivity());
                facebook.share(getActivity(), getDialog().onSaveInstanceState(), title, content, url, null, new NPAuthListener() {
                    @Override
                    public void onResult(int errCode, String errMesg, Bundle data) {
                        if (resultListener != null) {
                            // The Facebook error message fills both message fields of the result.
                            NXToyShareResult shareResult = new NXToyShareResult(errCode, errMesg, errMesg);
                            shareResult.result.shareAppNo = shareAppNo;
                            resultListener.onResult(shareResult);
                        }
                        dismiss();
                    }
                });
            } else {
                commonShareActivityForResult(getActivity(), intent, shareAppNo, NXToyErrorCode.SUCCESS.getCode(), "", resultListener);
            }
        } else {
            // When the target app is missing, its store page opens. The result still arrives
            // through the common callback, which reports SHARE_NOT_INSTALLED with the app number.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            commonShareActivityForResult(getActivity(), goToMarket, shareAppNo, NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), "Application for share method is not installed", resultListener);
        }
    }

    @Override
    public View createView() {
        // Builds a fresh view and rereads the arguments on each call, so onConfigurationChanged
        // can call it again to rebuild the layout.
        NXPShareView shareView = (NXPShareView) View.inflate(applicationContext, R.layout.nxp_share_view, null);

        title = getArguments().getString(KEY_TITLE);
        content = getArguments().getString(KEY_CONTENT);

        shareTypeButtonList = new ArrayList<NXToyShareType>();
        shareTypeButtonList.add(NXToyShareType.LINE);
        shareTypeButtonList.add(NXToyShareType.BAND);
        shareTypeButtonList.add(NXToyShareType.SMS);
        shareTypeButtonList.add(NXToyShareType.EMAIL);
        shareTypeButtonList.add(NXToyShareType.FACEBOOK);
        shareTypeButtonList.add(NXToyShareType.TWITTER);
        // Orders buttons by ascending type number whatever the insertion order. The comparator
        // returns lhs minus rhs, so types 3 and 1 give 2 and the pair is swapped.
        Collections.sort(shareTypeButtonList, new Comparator<NXToyShareType>() {
            @Override
            public int compare(NXToyShareType lhs, NXToyShareType rhs) {
                return lhs.getType() - rhs.getType();
            }
        });

        NXToyLocaleManager manager = NXToyLocaleManager.getInstance(applicationContext);

        url = getArguments().getString(KEY_URL);

        shareView.setTitle(NXToyCommonPreferenceController.getInstance().getServiceTitle());
        shareView.setDescriptionText(manager.getString(R.string.npshare_text));
        shareListAdapter = new NXPShareTypeListAdapter(getActivity(), R.layout.nxp_share_button, shareTypeButtonList);
        shareView.setListAdapter(shareListAdapter);

        // The close button goes through onBackPressed, so it sends the same result as the back
        // key.
        shareView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        return shareView;
    }

    /**
     * Leaving by back or by the close button reports SUCCESS with shareAppNo set to ALL, which
     * marks that no single channel was picked.
     */
    @Override
    public void onBackPressed() {
        if (resultListener != null) {
            NXToyShareResult shareResult = new NXToyShareResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
            shareResult.result.shareAppNo = NXToyShareType.ALL.getType();
            resultListener.onResult(shareResult);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds only while the dialog exists, because without it there is no content view to
        // replace.
        Dialog dialog = getDialog();
        if (dialog != null) {
            shareView = (NXPShareView) createView();
            dialog.setContentView(shareView);
        }
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Renders each share type as a Button from the given layout. The layout's root must be a
     * Button, because getView casts the inflated view directly.
     */
    private class NXPShareTypeListAdapter extends ArrayAdapter<NXToyShareType> {
        private int layoutResId;

        public NXPShareTypeListAdapter(Context context, int layoutResId, List<NXToyShareType> types) {
            super(context, layoutResId, types);
            this.layoutResId = layoutResId;
        }

        /**
         * Maps each type to its selector drawable; any other type, such as ALL, yields 0.
         */
        private int getShareResIdFromType(NXToyShareType type) {
            switch (type) {
                case FACEBOOK:
                    return R.drawable.btn_share_fb_selector;
                case TWITTER:
                    return R.drawable.btn_share_tw_selector;
                case LINE:
                    return R.drawable.btn_share_line_selector;
                case BAND:
                    return R.drawable.btn_share_band_selector;
                case SMS:
                    return R.drawable.btn_share_sms_selector;
                case EMAIL:
                    return R.drawable.btn_share_email_selector;
                default:
                    return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NXToyShareType shareType = getItem(position);
            View view = convertView;
            // Reuses a recycled view when the list offers one and inflates a new one otherwise.
            // Every property is set again below, so a recycled button keeps no old type.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            }
            Button button = (Button) view;

            if (button != null && shareType != null) {
                int shareImgResId = getShareResIdFromType(shareType);

                // A resource id of 0 clears the background for types without a drawable.
                button.setBackgroundResource(shareImgResId);
                // The tag holds the Integer type number that shareSnsClickListener parses on
                // click.
                button.setTag(shareType.getType());
                button.setOnClickListener(shareSnsClickListener);
                button.setText(shareType.toString());
            }
            return view;
        }
    }
}
