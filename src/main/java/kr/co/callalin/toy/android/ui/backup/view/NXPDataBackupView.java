/*
 * Shows a screen with a title, a description code, a token and an expiration date, each filled
 * through its own setter. The initView override looks up the child views by id, hides the back
 * button and sends close-button clicks to whatever listener setOnCloseButtonClickListener stored.
 * The text and visibility setters, and getMgTokenText, all check for a missing child view, so a
 * layout that lacks an id, or a call made before initView runs, is silently ignored.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDataBackupView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView descriptionCodeTextView;
    private TextView mgTokenTextView;
    private TextView expirationDateTextView;
    private OnClickListener closeButtonClickListener;

    public NXPDataBackupView(final Context context) {
        super(context);
    }

    public NXPDataBackupView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataBackupView(final Context context, @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns an empty string instead of null when the token view was not found or initView has
     * not run, so callers can use the result directly.
     */
    public CharSequence getMgTokenText() {
        if (mgTokenTextView == null) {
            return "";
        }

        return mgTokenTextView.getText();
    }

    @Override
    protected void initView() {
        titleTextView = findViewById(R.id.title);
        descriptionCodeTextView = findViewById(R.id.descCode);
        mgTokenTextView = findViewById(R.id.mgToken);
        expirationDateTextView = findViewById(R.id.expirationDate);

        final View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            // INVISIBLE rather than GONE keeps the back button's space in the layout while hiding
            // it.
            backBtn.setVisibility(View.INVISIBLE);
        }

        final View exitCloseButton = findViewById(R.id.closeBtn);
        if (exitCloseButton != null) {
            // The listener field is read at click time, so a listener registered after initView
            // still takes effect, and clicks made before any listener is set are dropped.
            exitCloseButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(final View v) {
                    if (closeButtonClickListener != null) {
                        closeButtonClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setDescriptionCodeText(final CharSequence text) {
        if (descriptionCodeTextView != null) {
            descriptionCodeTextView.setText(text);
        }
    }

    public void setExpirationDateText(final CharSequence text) {
        if (expirationDateTextView != null) {
            expirationDateTextView.setText(text);
        }
    }

    public void setMgTokenText(final CharSequence text) {
        if (mgTokenTextView != null) {
            mgTokenTextView.setText(text);
        }
    }

    public void setMgTokenTextVisibility(final int visibility) {
        if (mgTokenTextView != null) {
            mgTokenTextView.setVisibility(visibility);
        }
    }

    public void setOnCloseButtonClickListener(
            final OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    /**
     * Sets the title text; like the other setters it does nothing when the title view is absent
     * from the layout.
     */
    public void setTitleTextView(final CharSequence text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }
}
