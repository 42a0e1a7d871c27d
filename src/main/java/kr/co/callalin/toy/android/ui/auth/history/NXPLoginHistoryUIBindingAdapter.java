/*
 * Data-binding adapters that fill in the login history screen and its alert dialogs from bound
 * values. An alert type chooses which buttons show, their labels and the dialog's title and
 * message. The screen orientation rewires the constraints of the bottom description and email-info
 * views and sizes a grid of login-type icons. Every user-facing text comes from NXToyLocaleManager
 * rather than the view's resources. The adapters are static and keep no fields; the only state
 * carried between calls is the copy of the icon list stored in the grid's tag.
 */
package kr.co.callalin.toy.android.ui.auth.history;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.BindingAdapter;
import androidx.gridlayout.widget.GridLayout;

import com.callalin.core.util.NXDisplayUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPLoginHistoryUIBindingAdapter {
    /**
     * The first switch only ever shows buttons for the dialog types, so a button the layout hides
     * stays hidden; only LIST also hides them. For LIST with the email info shown, btConfirm is
     * GONE and the others VISIBLE; without it, only btCancel is VISIBLE. With requireAll false an
     * unbound isEmailInfoShown arrives as false. A null type leaves the button untouched.
     */
    @BindingAdapter(value = {"loginHistoryAlertViewType", "isEmailInfoShown"}, requireAll = false)
    public static void setButtonAttribute(Button button, NXPLoginHistoryAlertType loginHistoryAlertViewType, boolean isEmailInfoShown) {
        if (loginHistoryAlertViewType == null) return;

        switch (loginHistoryAlertViewType) {
            case AGREE:
            case TURNON:
            case TURNOFF:
            case DELETE:
                // btBack keeps whatever visibility the layout gave it; every other button is
                // shown.
                if (button.getId() != R.id.btBack) button.setVisibility(View.VISIBLE);
                break;

            case QUESTION:
                // QUESTION shows only the confirm button and leaves the rest as they are.
                if (button.getId() == R.id.btConfirm) button.setVisibility(View.VISIBLE);
                break;

            case LIST:
                if (isEmailInfoShown) {
                    if (button.getId() != R.id.btConfirm) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                } else {
                    if (button.getId() != R.id.btCancel) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

        // This lookup uses the button's context and, unlike the text adapters below, is not
        // null-checked.
        NXToyLocaleManager manager = NXToyLocaleManager.getInstance(button.getContext());

        switch (loginHistoryAlertViewType) {
            case AGREE:
            case TURNON:
            case TURNOFF:
            case DELETE:
            case QUESTION:
                // Only the confirm and cancel ids are relabelled; any other button keeps its
                // layout text.
                if (button.getId() == R.id.btConfirm){
                    button.setText(manager.getString(R.string.confirm));
                } else if (button.getId() == R.id.btCancel) {
                    button.setText(manager.getString(R.string.npres_cancel));
                }
                break;

            case LIST:
                // In the list view the cancel button acts as a close button.
                if (button.getId() == R.id.btCancel) {
                    button.setText(manager.getString(R.string.nplogin_searchidpw_close_btn));
                }
                break;
        }
    }

    /**
     * The cast requires the view to sit directly in a ConstraintLayout. In portrait the
     * description spans the full width and the email-info view drops 30dp below it. In landscape
     * the description stretches up to the email-info view, which is pinned to the top right. Views
     * with other ids get their params set back unchanged.
     */
    @BindingAdapter("setConstraintByOrientation")
    public static void setConstraintByOrientation(View view, int orientation) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

        if (view.getId() == R.id.tvBottomDescription) {
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            } else {
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
                layoutParams.endToStart = R.id.tvShowAccountEmailInfo;
            }

        } else if (view.getId() == R.id.tvShowAccountEmailInfo) {
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                // The parent-top anchor must be cleared when switching to below-the-description,
                // or a value left from a landscape pass would still pin the view to the top.
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topToBottom = R.id.tvBottomDescription;
                layoutParams.topMargin = NXGraphicUtil.dipToPix(view.getContext(), 30);
            } else {
                layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.topMargin = 0;
            }
        }

        // Setting the params again makes the layout pick up the edited constraints.
        view.setLayoutParams(layoutParams);
    }

    @BindingAdapter("email")
    public static void setEmailText(TextView tvEmail, String email) {
        // This instance lookup can return null, and the view is then blanked.
        NXToyLocaleManager manager = NXToyLocaleManager.getInstance();

        if (manager == null) {
            tvEmail.setText("");
            return;
        }

        // A null or empty email shows the localized "no email info" placeholder instead.
        if (NXStringUtil.isNullOrEmpty(email)) {
            tvEmail.setText(manager.getString(R.string.npres_login_history_no_email_info));
        } else {
            tvEmail.setText(email);
        }
    }

    /**
     * Header or footer text is chosen with "no data" taking precedence over the email flag. The
     * footer's no-data case joins description 3 and description 2 on two lines, so it repeats the
     * email-shown footer beneath its own line.
     */
    @BindingAdapter({"isEmailShown", "isNoData", "isHeader"})
    public static void setLoginHistoryListViewDescriptionText(TextView textView, boolean isEmailShown, boolean isNoData, boolean isHeader) {
        NXToyLocaleManager manager = NXToyLocaleManager.getInstance();

        if (manager == null) {
            textView.setText("");
            return;
        }

        if (isHeader) {
            if (isNoData) {
                textView.setText(manager.getString(R.string.npres_login_history_header_description_3));
            } else if (isEmailShown) {
                textView.setText(manager.getString(R.string.npres_login_history_header_description_2));
            } else {
                textView.setText(manager.getString(R.string.npres_login_history_header_description_1));
            }
        } else {
            if (isNoData) {
                textView.setText(manager.getString(R.string.npres_login_history_footer_description_3) + "\n" + manager.getString(R.string.npres_login_history_footer_description_2));
            } else if (isEmailShown) {
                textView.setText(manager.getString(R.string.npres_login_history_footer_description_2));
            } else {
                textView.setText(manager.getString(R.string.npres_login_history_footer_description_1));
            }
        }
    }

    /**
     * Only the views with ids guide and tvDesc get text. LIST has no case here, so its texts are
     * left as bound elsewhere.
     */
    @BindingAdapter("loginHistoryAlertViewType")
    public static void setTextViewAttribute(TextView textView, NXPLoginHistoryAlertType loginHistoryAlertViewType) {
        if (loginHistoryAlertViewType == null) return;
        NXToyLocaleManager manager = NXToyLocaleManager.getInstance(textView.getContext());

        switch (loginHistoryAlertViewType) {
            case AGREE:
                if (textView.getId() == R.id.guide) {
                    textView.setText(manager.getString(R.string.npres_login_history_request_page_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(manager.getString(R.string.npres_login_history_request_page_desc_1) + "\n" + manager.getString(R.string.npres_login_history_request_page_desc_2));
                    // Resets the style to normal while keeping the current font family.
                    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                }
                break;
            case TURNON:
                if (textView.getId() == R.id.guide) {
                    textView.setText(manager.getString(R.string.npres_login_history_exposure_on_popup_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(manager.getString(R.string.npres_login_history_exposure_on_popup_message));
                }
                break;
            case TURNOFF:
                if (textView.getId() == R.id.guide) {
                    textView.setText(manager.getString(R.string.npres_login_history_exposure_off_popup_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(manager.getString(R.string.npres_login_history_exposure_off_popup_message));
                }
                break;
            case DELETE:
                if (textView.getId() == R.id.guide) {
                    textView.setText(manager.getString(R.string.npres_login_history_delete_popup_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(manager.getString(R.string.npres_login_history_delete_popup_message));
                }
                break;
            case QUESTION:
                if (textView.getId() == R.id.guide) {
                    textView.setText(manager.getString(R.string.npres_login_history_exposure_hint_title));
                } else if (textView.getId() == R.id.tvDesc) {
                    textView.setText(manager.getString(R.string.npres_login_history_exposure_hint_message));
                }
                break;
        }
    }

    /**
     * Lays out one icon per login type. In portrait with the email shown the grid is 2 columns by
     * 3 rows; otherwise it is 4 by 2. A null or empty list leaves the grid and any earlier icons
     * as they are.
     */
    @BindingAdapter(value = {"srcMemType", "setColumnAndRowByOrientation", "isEmailShown"})
    public static void srcMemType(GridLayout view, List<Integer> memTypes, int orientation, boolean isEmailShown) {
        if (memTypes != null && !memTypes.isEmpty()) {
            int preColumnCount = view.getColumnCount();
            int curColumnCount = (orientation == Configuration.ORIENTATION_PORTRAIT && isEmailShown) ? 2 : 4;

            int curRowCount = (orientation == Configuration.ORIENTATION_PORTRAIT && isEmailShown) ? 3 : 2;

            // The grid is rebuilt only when the column count or the login types shown change; the
            // types shown are kept as a copy in the grid's tag.
            if (preColumnCount == curColumnCount && memTypes.equals(view.getTag(R.id.glMemTypes))) return;

            // A copy is stored so that a caller mutating its own list later cannot make the
            // equality check above compare the list with itself.
            view.setTag(R.id.glMemTypes, new ArrayList<>(memTypes));
            view.removeAllViews();
            view.setColumnCount(curColumnCount);
            view.setRowCount(curRowCount);
            // New icon views are created with the application context.
            Context context = view.getContext().getApplicationContext();

            ImageView imageView;
            GridLayout.LayoutParams layoutParams;
            for (Integer val : memTypes) {
                imageView = new ImageView(context);
                layoutParams = new GridLayout.LayoutParams();
                // Each icon is 20dp square with 2dp on every side, so a cell is 24dp.
                layoutParams.width = (int) NXDisplayUtil.dpToPx(context, 20);
                layoutParams.height = (int) NXDisplayUtil.dpToPx(context, 20);
                layoutParams.topMargin = layoutParams.leftMargin = layoutParams.rightMargin = layoutParams.bottomMargin = (int) NXDisplayUtil.dpToPx(context, 2);

                layoutParams.setGravity(Gravity.CENTER);
                imageView.setLayoutParams(layoutParams);

                // A non-positive icon id means no icon. The view is still added with no image, so
                // the remaining icons keep their positions.
                int iconType = NPLoginUIUtil.loginIconType(val);
                if (iconType > 0) {
                    imageView.setImageResource(iconType);
                } else {
                    imageView.setImageDrawable(null);
                }

                // Icons are added in list order. For example, five types in portrait with the
                // email shown fill 2 per row across 3 rows.
                view.addView(imageView);
            }
        }
    }
}
