/*
 * Handles entry of a code split across four NXPEditText boxes. initView finds the boxes, gives
 * each a length-4 limit, upper-casing and an alphanumeric pattern filter, and registers this view
 * as their text watcher. afterTextChanged disables the restore button while the edited box is
 * short. Once the box is full it calls requestNextViewFocus, which moves focus forward past full
 * boxes and enables the button once the last box is passed with 16 characters in total. A restore
 * click hides the error text and passes the joined code from getMigrationCode to the registered
 * RestoreButtonClickListener.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;

public class NXPDataRestoreView extends NXPLinearLayout implements NXPEditText.NXPTextWatcher {

    /**
     * Receives the restore button view together with the text of every box joined in list order.
     */
    public interface RestoreButtonClickListener {

        void onClickRestoreButton(View v, String migrationCode);
    }

    /**
     * Characters allowed per box; a box at this length counts as complete and moves focus on.
     */
    private static final int LENGTH_FILTER_SIZE = 4;
    /**
     * Total characters needed before the restore button is enabled: four boxes of four.
     */
    private static final int LENGTH_MAX_SIZE = 16;

    // 복원 입력 키 리스트
    private List<Integer> mgTokenIdList = Arrays
            .asList(R.id.migrationCodeEditText1,
                    R.id.migrationCodeEditText2,
                    R.id.migrationCodeEditText3,
                    R.id.migrationCodeEditText4);

    /**
     * Built by initView in id order, skipping ids missing from the layout, so it can hold fewer
     * than four boxes and its indices then differ from mgTokenIdList.
     */
    private List<NXPEditText> mgTokenEditTextList;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView errorDescriptionTextView;
    private Button restoreButton;
    private RestoreButtonClickListener restoreButtonClickListener;
    private OnClickListener closeButtonClickListener;

    public NXPDataRestoreView(final Context context) {
        super(context);
    }

    public NXPDataRestoreView(final Context context,
            @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataRestoreView(final Context context, @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Sums the current lengths of all boxes; for example 4, 4, 4 and 3 characters give 15, which
     * stays below LENGTH_MAX_SIZE.
     */
    private int getTokenLength() {
        int totalLength = 0;

        for (int i = 0; i < mgTokenEditTextList.size(); i++) {
            final NXPEditText nxpEditText = this.mgTokenEditTextList.get(i);
            totalLength += nxpEditText.length();
        }

        return totalLength;
    }

    /**
     * Starts from the given box and moves forward. Past the last box with 16 characters in total,
     * it enables the restore button. Otherwise it focuses the next box, skipping any box that is
     * already full. A view that is not in the list is ignored.
     */
    private void requestNextViewFocus(final View view) {
        int idx = mgTokenEditTextList.indexOf(view);
        ToyLog.d("current TextView index:" + idx);
        if (idx == -1) {
            return;
        }

        // idx is incremented before both tests, so the else branch reads the next box. Example:
        // the last box (index 3) becomes full and all boxes are full, so idx becomes 4, the total
        // is 16 and the button is enabled. If instead box 2 holds three characters, the total is
        // 15, get(4) throws, and the catch below only logs, leaving focus unchanged.
        if (++idx >= mgTokenEditTextList.size() && getTokenLength() >= LENGTH_MAX_SIZE) {
            setRestoreButtonEnabled(true);
        } else {

            try {
                NXPEditText nxpEditText = mgTokenEditTextList.get(idx);
                final Editable text = nxpEditText.getText();
                // A full next box is skipped by recursing from it; typing the fourth character
                // into box 1 while boxes 2 and 3 are full lands focus on box 4.
                if (text.length() == LENGTH_FILTER_SIZE) {
                    requestNextViewFocus(nxpEditText);
                } else {
                    nxpEditText.requestFocus();
                    // Places the cursor after any existing text so further typing appends rather
                    // than inserts.
                    nxpEditText.setSelection(nxpEditText.getText().length());
                }
            } catch (final IndexOutOfBoundsException e) {
                ToyLog.e("exception:" + e.toString());
            }
        }
    }


    @Override
    public void afterTextChanged(final View editText, final Editable editable) {

        // The watcher passes a plain View, so anything that is not a TextView is ignored.
        if (!(editText instanceof TextView)) {
            return;
        }
        final TextView currentTextView = (TextView) editText;

        // Any box dropping below four characters, for example after a deletion, disables the
        // button and clears an earlier error, so the code must be completed again.
        if (currentTextView.getText().length() < LENGTH_FILTER_SIZE) {
            setRestoreButtonEnabled(false);
            setErrorDescriptionVisibility(View.GONE);
            return;
        }

        requestNextViewFocus(editText);

    }

    @Override
    public void beforeTextChanged(final View editText, final CharSequence charSequence, final int start,
            final int count, final int after) {

    }

    @Override
    public void onTextChanged(final View editText, final CharSequence charSequence, final int start,
            final int before,
            final int count) {

    }

    /**
     * Does nothing for text that NXStringUtil.isNull rejects; otherwise it makes the error view
     * visible and then sets its text.
     */
    public void displayErrorText(final String text) {
        if (NXStringUtil.isNull(text)) {
            return;
        }

        if (errorDescriptionTextView != null) {
            setErrorDescriptionVisibility(View.VISIBLE);
            errorDescriptionTextView.setText(text);
        }
    }

    /**
     * Joins the boxes without checking their length, so a partial code can be returned; the list
     * is created in initView, which must have run first.
     */
    public String getMigrationCode() {

        StringBuilder mgToken = new StringBuilder();
        for (final EditText text : mgTokenEditTextList) {
            final CharSequence mgTokenText = text.getText();
            mgToken.append(mgTokenText);
        }

        return mgToken.toString();
    }

    @Override
    protected void initView() {
        // A fresh list on each initView call keeps boxes from being added twice if it runs again.
        mgTokenEditTextList = new ArrayList<>();

        final View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setVisibility(View.INVISIBLE);
        }

        final View closeBtn = findViewById(R.id.closeBtn);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(onSwallowClickListener);
        }

        restoreButton = findViewById(R.id.dataRestoreCodeLoginBtn);
        if (restoreButton != null) {
            restoreButton.setOnClickListener(onSwallowClickListener);
        }

        titleTextView = findViewById(R.id.title);
        descriptionTextView = findViewById(R.id.descCode);

        // One filter array is shared by every box; setInputFilters later replaces it for all
        // listed boxes, so its argument must include these filters to keep them.
        final InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(LENGTH_FILTER_SIZE);
        final InputFilter[] inputFilters =
                new InputFilter[]{lengthFilter, new InputFilter.AllCaps(), new NXPPatternFilter("^[a-zA-Z0-9]+$")};

        for (int i = 0; i < mgTokenIdList.size(); i++) {
            final NXPEditText migrationEditText = findViewById(mgTokenIdList.get(i));
            if (migrationEditText == null) {
                ToyLog.d("mgToken TextView not found.");
                continue;
            }
            migrationEditText.setFilters(inputFilters);
            migrationEditText.setTextWatcher(this);

            this.mgTokenEditTextList.add(migrationEditText);

            // Only the box at the first id takes focus; if that id is missing from the layout, no
            // box is focused here.
            if (i == 0) {
                migrationEditText.requestFocus();
            }
        }

        errorDescriptionTextView = findViewById(R.id.dataRestoreErrorDescription);
    }

    public void setDescriptionText(final CharSequence text) {
        if (descriptionTextView != null) {
            descriptionTextView.setText(text);
        }
    }

    public void setErrorDescriptionVisibility(final int visibility) {
        if (errorDescriptionTextView != null) {
            errorDescriptionTextView.setVisibility(visibility);
        }
    }

    public void setInputFilters(final InputFilter[] inputFilters) {
        for (final EditText editText : mgTokenEditTextList) {
            editText.setFilters(inputFilters);
        }
    }

    public void setOnCloseButtonClickListener(
            final OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setOnRestoreButtonClickListener(
            final RestoreButtonClickListener restoreButtonClickListener) {
        this.restoreButtonClickListener = restoreButtonClickListener;
    }

    /**
     * Called with false from afterTextChanged and with true from requestNextViewFocus; it has no
     * effect when the layout lacks the button.
     */
    public void setRestoreButtonEnabled(final boolean enabled) {
        if (restoreButton != null) {
            restoreButton.setEnabled(enabled);
        }
    }

    public void setRestoreButtonText(final CharSequence text) {
        if (restoreButton != null) {
            restoreButton.setText(text);
        }
    }

    public void setTitle(final CharSequence text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }

    /**
     * A single listener serves the close and restore buttons and tells them apart by view id;
     * clicks from any other view do nothing.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(final View view) {
            final int id = view.getId();
            if (id == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else if (id == R.id.dataRestoreCodeLoginBtn) {

                // With no restore listener registered, the click is ignored and any error text
                // stays visible.
                if (restoreButtonClickListener == null) {
                    return;
                }
                // The error is hidden before the callback, so a callback that reports a new
                // failure through displayErrorText leaves its message showing.
                setErrorDescriptionVisibility(View.GONE);
                restoreButtonClickListener.onClickRestoreButton(view, getMigrationCode());
            }
        }
    };
}
