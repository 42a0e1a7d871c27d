package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the user sees in a dialog's views across a rebuild of its content (a configuration
 * change): visibility, enabled state, text and checked state, looked up by view id.
 */
public class NXPUIBackupUtil {

    /** The state of one view, by its id. */
    public static class ViewData {
        public final int viewId;
        public final int visibility;
        public final boolean enabled;
        public final CharSequence text;
        /**
         * A Boolean: null for views that are not CompoundButtons, so restoring leaves their
         * checked state alone.
         */
        public final Boolean checked;

        public ViewData(int viewId, int visibility, boolean enabled, CharSequence text, Boolean checked) {
            this.viewId = viewId;
            this.visibility = visibility;
            this.enabled = enabled;
            this.text = text;
            this.checked = checked;
        }
    }

    private NXPUIBackupUtil() {
    }

    /** The state of each listed view found in the dialog; ids not found are skipped. */
    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> viewIdList) {
        List<ViewData> viewDataList = new ArrayList<>();
        if (dialog == null || viewIdList == null) {
            return viewDataList;
        }
        for (Integer viewId : viewIdList) {
            // Null ids are skipped. A duplicate id gives two entries, and both restore the same
            // view.
            if (viewId == null) {
                continue;
            }
            View view = dialog.findViewById(viewId);
            if (view == null) {
                continue;
            }
            // A CompoundButton is also a TextView, so a checkbox keeps both its text and its
            // checked state.
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            Boolean checked = view instanceof CompoundButton ? ((CompoundButton) view).isChecked() : null;
            viewDataList.add(new ViewData(viewId, view.getVisibility(), view.isEnabled(), text, checked));
        }
        return viewDataList;
    }

    /** Puts the saved state back on the views of the same ids in the dialog's new content. */
    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> viewDataList) {
        if (dialog == null || viewDataList == null) {
            return;
        }
        for (ViewData data : viewDataList) {
            // Ids missing from the new content are skipped; the other views are still restored.
            View view = dialog.findViewById(data.viewId);
            if (view == null) {
                continue;
            }
            view.setVisibility(data.visibility);
            view.setEnabled(data.enabled);
            if (view instanceof CompoundButton && data.checked != null) {
                ((CompoundButton) view).setChecked(data.checked);
            }
            // A null saved text leaves the new view's text as it is instead of blanking it.
            if (view instanceof TextView && data.text != null) {
                ((TextView) view).setText(data.text);
            }
        }
    }
}
