package kr.co.callalin.toy.android.ui.baseplate.view.adapter.model;

/**
 * One switch row of the ad information and push setting lists: which setting it is (its view
 * order: 1 ad push, 2 night push, 3 phone number collection, 4 e-mail collection, 5 exact alarm),
 * its title and whether it is on and can be changed.
 */
public class NXPAdInformationItem {
    /**
     * Fixed once built; it identifies the setting by the view order listed above, not by list
     * position.
     */
    private final int adInformationViewOrder;
    private final String title;
    private boolean checked;
    /**
     * A new row can be changed until setEnabled(false) is called.
     */
    private boolean enabled = true;

    /**
     * Only the checked state is given here; enabled starts true.
     */
    public NXPAdInformationItem(int adInformationViewOrder, String title, boolean checked) {
        this.adInformationViewOrder = adInformationViewOrder;
        this.title = title;
        this.checked = checked;
    }

    public int getAdInformationViewOrder() {
        return adInformationViewOrder;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
