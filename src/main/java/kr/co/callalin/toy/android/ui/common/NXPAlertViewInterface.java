package kr.co.callalin.toy.android.ui.common;

import android.view.View;

/**
 * What NXPAlertDialog and NXPScrollableAlertDialog set on their alert layout; each layout takes
 * what it shows and ignores the rest.
 */
public interface NXPAlertViewInterface {
    void setTitle(String title);

    void setHeader(String header);

    void setMessage(String message);

    void setFooter(String footer);

    /**
     * Like every setter here, this may be ignored by a layout that does not show that part.
     */
    void setMessageMaxHeight(int maxHeight);

    void setScrollable(boolean isScrollable);

    void setPositiveButtonText(String text);

    void setNegativeButtonText(String text);

    void setPositiveButtonClickListener(View.OnClickListener listener);

    void setNegativeButtonClickListener(View.OnClickListener listener);
}
