/*
 * Shows a backup result: the migration token in groups of four characters, its expiration time in
 * UTC and a description, or, when built through newInstanceForDescription, only a title and error
 * text. The factory methods put everything into the argument Bundle and createView reads it back,
 * filling a missing title or description from NXToyLocaleManager. Both the close button and back
 * handling go through onBackPressed, which hands the result stored by setResultInfo to its
 * listener before the base class handles back.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataBackupView;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataBackupDialog extends NPDialogBase {
    public static final String TAG = "NPDataBackupDialog";
    public static final String KEY_TITLE           = "title";

    public static final String KEY_MIGRATION_TOKEN = "mgToken";
    public static final String KEY_EXPIRATION_DATE = "expirationDate";
    public static final String KEY_ERROR_DESCRIPTOIN = "errorDescription";

    private String title;
    private String mgToken;
    private long expirationDate;
    private String errorDescription;

    private NPListener resultListener;
    private NXToyResult result;

    /**
     * Returns null when no expiration time was given (expirationDate <= 0, as with
     * newInstanceForDescription) or the label is empty; otherwise the millis are rendered as
     * yyyy.MM.dd HH:mm in UTC and joined as '<label>. <date> (UTC+0)'.
     */
    private String getFormattedExpirationDate(String expirationDateText) {
        if (expirationDate <= 0 || NXStringUtil.isNullOrEmpty(expirationDateText)) {
            return null;
        }

        String format = "yyyy.MM.dd HH:mm";
        String dateText = NXDateUtil.formattedMillisTime(this.expirationDate, format, "UTC");

        if (NXStringUtil.isNullOrEmpty(dateText)) {
            return null;
        }

        return expirationDateText + ". " +  dateText + " (UTC+0)";

    }

    private String getFormattedMGToken() {
        if (this.mgToken == null) { return null; }

        StringBuilder sb = new StringBuilder();
        sb.append(this.mgToken);

        // 12자를 초과하면 앞의 4자 단위 세 묶음 뒤에 공백 추가.
        if (sb.length() > 12) {
            // Each index counts the spaces already inserted, so the token splits into fours:
            // 'ABCDEFGHIJKLMNOP' becomes 'ABCD EFGH IJKL MNOP', a 13-character token ends with a
            // one-character group, and anything past 16 characters stays joined to the fourth
            // group. Tokens of 12 or fewer characters come back unchanged.
            sb.insert(4, " ");
            sb.insert(9, " ");
            sb.insert(14, " ");
        }

        return sb.toString();
    }

    public static NPDataBackupDialog newInstance(Activity activity, String title, String mgToken, long expirationDate) {
        NPDataBackupDialog dialog = new NPDataBackupDialog();

        Bundle args = new Bundle();
        int theme = getToyDefaultTheme(activity);
        args.putInt("android:theme", theme);
        args.putString(KEY_TITLE, title);
        args.putLong(KEY_EXPIRATION_DATE, expirationDate);
        // The token is stored only when present; createView then reads the missing key as null,
        // which hides the token text.
        if (mgToken != null) { args.putString(KEY_MIGRATION_TOKEN, mgToken); }

        dialog.setArguments(args);

        return dialog;
    }

    public static NPDataBackupDialog newInstanceForDescription(Activity activity, String title, String errorDescription) {
        NPDataBackupDialog dialog = new NPDataBackupDialog();

        Bundle args = new Bundle();
        int theme = getToyDefaultTheme(activity);
        args.putInt("android:theme", theme);
        args.putString(KEY_TITLE, title);
        if (errorDescription != null) { args.putString(KEY_ERROR_DESCRIPTOIN, errorDescription); }

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        NXPDataBackupView view = (NXPDataBackupView) View.inflate(applicationContext, R.layout.nxp_data_backup_view, null);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // 받아야 할 정보 bundle 에서 파싱
        Bundle arguments = getArguments();
        this.title = arguments.getString(KEY_TITLE);
        this.mgToken = arguments.getString(KEY_MIGRATION_TOKEN, null);
        // An absent expiration key reads as 0, which getFormattedExpirationDate treats as no date.
        this.expirationDate = arguments.getLong(KEY_EXPIRATION_DATE, 0);
        this.errorDescription = arguments.getString(KEY_ERROR_DESCRIPTOIN, null);

        view.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                NPDataBackupDialog.this.onBackPressed();
            }
        });

        // 다국어 처리
        String titleText = NXStringUtil.isNotNull(this.title) ? this.title : localeManager.getString(R.string.npres_data_backup_title);
        view.setTitleTextView(titleText);

        String mgTokenText = getFormattedMGToken();
        if (NXStringUtil.isNull(mgTokenText)) {
            view.setMgTokenTextVisibility(View.GONE);
        } else {
            view.setMgTokenText(mgTokenText);
        }

        String descriptionCodeText = NXStringUtil.isNotNull(this.errorDescription) ? this.errorDescription : localeManager.getString(R.string.npres_backup_description_code);
        view.setDescriptionCodeText(descriptionCodeText);

        String expirationDateTextWLabel = localeManager.getString(R.string.npres_backup_expiration_date_text);
        String expirationDateText = getFormattedExpirationDate(expirationDateTextWLabel);
        // When no date can be formatted, setExpirationDateText is not called and the view keeps
        // its own text.
        if (!NXStringUtil.isNullOrEmpty(expirationDateText)) {
            view.setExpirationDateText(expirationDateText);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // The stored result is delivered only if setResultInfo supplied both a listener and a
        // result; back handling continues either way.
        if (this.resultListener != null && this.result != null) {
            resultListener.onResult(this.result);
        }

        super.onBackPressed();
    }

    public void setResultInfo(NPListener listener, NXToyResult result) {
        this.resultListener = listener;
        this.result = result;
    }
}
