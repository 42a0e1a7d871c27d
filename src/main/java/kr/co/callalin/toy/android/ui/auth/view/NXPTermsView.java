/*
 * Builds the terms-agreement screen. initView caches the title, description, two agreement buttons
 * and close button. setTermsList turns each not-yet-agreed NXToyTerm into an NXPTermsItem row,
 * adds it to the terms container and keeps it in termsItemList. User actions leave the view only
 * through the listener fields the host fills via the setters: checkbox changes and show-terms taps
 * are reported per term, and the three buttons share one click listener that dispatches by view
 * id. initView creates termsItemList, so it has to run before setTermsList, setAllCheckBoxChecked
 * or getTermsItemListToMap.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPTermsView extends NXPLinearLayout {
    private View.OnClickListener           closeButtonClickListener;
    private NXPTermsAgreementButtonClickListener    termsAgreementButtonClickListener;
    private NXPTermsAgreementStateChangeListener    termsAgreementStateChangeListener;
    private NXPTermsViewContentsButtonClickListener termsViewContentsButtonClickListener;

    private TextView               titleTextView;
    private TextView               descriptionTextView;
    private AppCompatButton rightButton;
    private Button                 leftButton;
    private ImageButton            closeButton;

    /**
     * Rows created by setTermsList, in insertion order; each row's tag holds its NXToyTerm, which
     * is how getTermsItemListToMap maps a row back to its term.
     */
    private List<NXPTermsItem> termsItemList;

    public NXPTermsView(Context context) {
        super(context);
    }

    public NXPTermsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface NXPTermsAgreementButtonClickListener {
        void onRightButtonClick();
        void onLeftButtonClick();
    }

    public interface NXPTermsAgreementStateChangeListener {
        void onCheckBoxClick(NXToyTerm term, boolean isChecked);
    }

    public interface NXPTermsViewContentsButtonClickListener {
        void onShowTerms(String title, int termID);
    }

    /**
     * Builds one row for terms and decides whether it starts enabled by looking up its parent term
     * (pTermsID) in pTermsList by termID. The checkbox and show-terms callbacks capture terms, so
     * each row reports its own term, and they read the host listeners at click time, so those
     * listeners may be set after the row exists.
     */
    private NXPTermsItem createTermsItem(final NXToyTerm terms, final List< NXToyTerm > pTermsList, NXLocale.COUNTRY country) {
        Context context = getContext();
        String title;

        final NXPTermsItem termsItem = (NXPTermsItem) View.inflate(context, R.layout.nxp_terms_view_item, null);

        //한국만 '선택', '필수' 표시해줌.
        if (country == NXLocale.COUNTRY.Korea) {
            // optional == 1 selects the optional label and every other value counts as required;
            // the label is always fetched in KO_KR, giving e.g. '(label) Service terms' whatever
            // the device language is.
            int stringResId = terms.optional == 1 ? R.string.npterms_optional : R.string.npterms_required;
            String isOptional = NXLocalizedString.getText(context, NXLocale.LOCALE.KO_KR.getLocaleCode(), stringResId);
            title = String.format("(%s) %s", isOptional, terms.title);
        } else {
            title = terms.title;
        }

        termsItem.setTermsTitle(title);
        termsItem.setTag(terms);
        termsItem.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (NXPTermsView.this.termsAgreementStateChangeListener == null) { return; }
                        NXPTermsView.this.termsAgreementStateChangeListener.onCheckBoxClick(terms, isChecked);
                    }
                }
        );
        termsItem.setOnTermsViewButtonClickListener(
                new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View paramView) {
                        if (NXPTermsView.this.termsViewContentsButtonClickListener == null) {
                            return;
                        }
                        NXPTermsView.this.termsViewContentsButtonClickListener.onShowTerms(terms.title, terms.termID);
                    }
                }
        );

        // Only the first term in pTermsList whose termID equals pTermsID counts, and its isAgree
        // is kept for the check below.
        int parentTermsID = terms.pTermsID;

        boolean hasParentItem = false;
        int parentItemAgreed = 0;
        for (NXToyTerm pTerms : pTermsList) {
            if (parentTermsID == pTerms.termID ) {
                hasParentItem = true;
                parentItemAgreed = pTerms.isAgree;
                break;
            }
        }
        // Worked cases: pTermsID 5 with term 5 present and isAgree 0 gives a disabled row; term 5
        // present with isAgree 1 leaves it enabled; pTermsID 5 with no term 5 in the list disables
        // it; pTermsID 0 with no match means no parent, so the row stays enabled.
        if (hasParentItem) {
            if (parentItemAgreed != 1) {
                termsItem.setTermsItemEnabled(false);
            }
        } else if (parentTermsID != 0) {
            termsItem.setTermsItemEnabled(false);
        }

        return termsItem;
    }

    /**
     * Keys rows by their term's termID; if two rows share a termID, the later row in termsItemList
     * replaces the earlier one.
     */
    public Map<Integer, NXPTermsItem> getTermsItemListToMap() {
        Map<Integer, NXPTermsItem> termsItemMap = new HashMap();
        for (NXPTermsItem item : this.termsItemList) {
            termsItemMap.put(((NXToyTerm) item.getTag()).termID, item);
        }
        return termsItemMap;
    }

    /**
     * Looks up the header and button views once and caches them for the setters; the back button
     * is made INVISIBLE, so it still takes its space in the layout.
     */
    @Override
    @SuppressLint({"RestrictedApi"})
    protected void initView() {
        findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);

        this.titleTextView = findViewById(R.id.title);
        this.titleTextView.setMaxLines(2);

        this.descriptionTextView = findViewById(R.id.terms_description);

        this.rightButton = findViewById(R.id.npterms_agree_all);
        this.rightButton.setOnClickListener(this.onSwallowClickListener);
        try {
            // Auto-sizes the agree-all text from 3 sp to 14 sp in 1 sp steps; an exception here is
            // only logged and the button keeps its default text size.
            this.rightButton.setAutoSizeTextTypeUniformWithConfiguration(3, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        } catch (Exception e) {
            ToyLog.e("failed to setAutoSizeTextTypeUniformWithConfiguration" + e);
        }

        this.leftButton = findViewById(R.id.npterms_agree_and_start);
        this.leftButton.setOnClickListener(this.onSwallowClickListener);

        this.closeButton = findViewById(R.id.closeBtn);
        this.closeButton.setOnClickListener(this.onSwallowClickListener);

        // Starts the row list empty; setTermsList only ever appends to it.
        this.termsItemList = new ArrayList();
    }

    /**
     * One listener for the agree-all, agree-and-start and close buttons, told apart by view id.
     * The termsAgreementButtonClickListener null check comes first, so while it is unset the close
     * button does nothing either, even if closeButtonClickListener is set.
     */
    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if (NXPTermsView.this.termsAgreementButtonClickListener == null) {
                ToyLog.d("NXPTermsAgreementButtonClickListener is null");
                return;
            }

            int viewId = view.getId();
            if (viewId == R.id.npterms_agree_all) {
                NXPTermsView.this.termsAgreementButtonClickListener.onRightButtonClick();
            } else if (viewId == R.id.npterms_agree_and_start) {
                NXPTermsView.this.termsAgreementButtonClickListener.onLeftButtonClick();
            } else if (viewId == R.id.closeBtn) {
                if (NXPTermsView.this.closeButtonClickListener == null) {
                    ToyLog.d("CloseButtonClickListener is null");
                    return;
                }

                NXPTermsView.this.closeButtonClickListener.onClick(view);
            }
        }
    };


    /**
     * Applies one checked state to every row built so far; rows added by a later setTermsList call
     * keep their own state.
     */
    public void setAllCheckBoxChecked(boolean isAllAgree) {
        for (NXPTermsItem item : this.termsItemList) {
            item.setCheckBoxChecked(isAllAgree);
        }
    }

    /**
     * The null checks in these setters make calls that come before initView has cached the views
     * do nothing instead of throwing.
     */
    public void setCloseButtonVisibility(int visibility) {
        if (this.closeButton != null) {
            this.closeButton.setVisibility(visibility);
        }
    }

    public void setDescriptionTextView(String string) {
        if (this.descriptionTextView != null) {
            this.descriptionTextView.setText(string);
        }
    }

    public void setLeftButtonEnabled(boolean enabled) {
        if (this.leftButton != null) {
            this.leftButton.setEnabled(enabled);
        }
    }

    public void setLeftButtonText(String text) {
        if (this.leftButton != null) {
            this.leftButton.setText(text);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        this.closeButtonClickListener = listener;
    }

    public void setRightButtonEnabled(boolean isEnabled) {
        if (this.rightButton != null) {
            this.rightButton.setEnabled(isEnabled);
        }
    }

    public void setRightButtonText(String string) {
        if (this.rightButton != null) {
            this.rightButton.setText(string);
        }
    }

    public void setTermsAgreementButtonClickListener(NXPTermsAgreementButtonClickListener listener) {
        this.termsAgreementButtonClickListener = listener;
    }

    public void setTermsAgreementStateChangeListener(NXPTermsAgreementStateChangeListener listener) {
        this.termsAgreementStateChangeListener = listener;
    }

    /**
     * A null or empty list returns early and leaves terms_layout as it was. Terms with isAgree ==
     * 1 get no row; each other term is checked against allTermsList, so its parent can be found
     * even when that parent has no row. Rows are appended and never cleared, so a second call
     * stacks a second set.
     */
    public void setTermsList(List< NXToyTerm > targetTermsList, List< NXToyTerm > allTermsList, NXLocale.COUNTRY country) {
        ToyLog.dd("setTermsList : " + targetTermsList);

        if ((targetTermsList == null) || (targetTermsList.isEmpty())) {
            ToyLog.d("setTermsList is null");
            return;
        }

        LinearLayout layout = findViewById(R.id.npterms_terms);
        for (NXToyTerm reponseTerms : targetTermsList) {
            if (reponseTerms.isAgree != 1) {
                NXPTermsItem item = createTermsItem(reponseTerms, allTermsList, country);
                layout.addView(item);
                this.termsItemList.add(item);
            }
        }

        // Scrolling is switched on only if the scroll view is found, and terms_layout is made
        // visible even when every term was already agreed and no row was added.
        NPScrollView scrollView = (NPScrollView) findViewById(R.id.terms_list_scrollview);
        if (scrollView != null) {
            scrollView.setScrollEnabled(true);
        }

        findViewById(R.id.terms_layout).setVisibility(View.VISIBLE);
    }

    public void setTermsViewContentButtonClickListener(NXPTermsViewContentsButtonClickListener listener) {
        this.termsViewContentsButtonClickListener = listener;
    }

    public void setTitleText(String string) {
        if (this.titleTextView != null) {
            this.titleTextView.setText(string);
        }
    }
}
