/*
 * Backs a list of advertising-consent switches, where each row is a switch view bound to one
 * NXPAdInformationItem's title, checked and enabled flags. getView reuses rows, stores each row's
 * position on the view, and attaches one shared change listener when a row is inflated. That
 * listener maps the reported position back to an item and forwards it to the ItemClickListener set
 * through setOnItemClickListener. toggleSwitch flips an item's state on the main thread and
 * triggers a rebind.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListSwitchItem;

public class NXPAdInformationListAdapter extends ArrayAdapter<NXPAdInformationItem> {
    /**
     * Set by the static block when the class loads, so it already holds a layout when the
     * constructor passes it to the superclass, even though the block sits below the constructor.
     */
    private static int LISTIVEW_ITEM_REOUSCE_ID;

    private ItemClickListener itemClickListener;
    private NXPSimpleListSwitchItem.CheckedChangedListener switchListener = new NXPSimpleListSwitchItem.CheckedChangedListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
            ToyLog.d("listview item changed:" + buttonView + " isChecked:" + isChecked + "  position:" + position);
            // The position comes from setPosition in getView, so a recycled row reports the item
            // it currently shows; negative positions are ignored.
            if(position < 0){
                return;
            }

            NXPAdInformationItem setting = getItem(position);

            if(itemClickListener != null){
                itemClickListener.onClickItem(buttonView, setting);
            }
        }
    };

    public NXPAdInformationListAdapter(Context context, List<NXPAdInformationItem> itemList) {
        super(context, LISTIVEW_ITEM_REOUSCE_ID, itemList);
    }

    static {
        // API 21 and above get the SwitchCompat layout, and older devices fall back to the plain
        // switch layout.
        if(Build.VERSION.SDK_INT >= 21){
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switchcompat_item;
        }else{
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switch_item;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View contentView, @NonNull ViewGroup parent) {
        NXPAdInformationItem setting = getItem(position);

        // Only freshly inflated rows get the listener, because recycled rows already carry it; the
        // cast assumes the layout's root is an NXPSimpleListSwitchItem.
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            contentView = inflater.inflate(LISTIVEW_ITEM_REOUSCE_ID, parent, false);
            ((NXPSimpleListSwitchItem) contentView).setOnCheckedChangeListener(switchListener);
        }else if(!(contentView instanceof NXPSimpleListSwitchItem)){
            // A recycled view of any other type is returned without binding.
            return contentView;
        }

        NXPSimpleListSwitchItem switchItem = (NXPSimpleListSwitchItem) contentView;
        switchItem.setText(setting.getTitle());
        switchItem.setChecked(setting.isChecked());
        switchItem.setEnabled(setting.isEnabled());
        // The position is refreshed on every bind because a view can move between rows when it is
        // reused.
        switchItem.setPosition(position);

        return contentView;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void toggleSwitch(final NXPAdInformationItem model) {
        // After a 100 ms delay on the main handler, the model is flipped, and notifyDataSetChanged
        // makes getView push the new checked state to the switch.
        NXActivityUtil.getMainHandler().postDelayed(()->{
            model.setChecked(!model.isChecked());
            notifyDataSetChanged();
        }, 100);
    }

    public interface ItemClickListener {
        void onClickItem(CompoundButton view, NXPAdInformationItem setting);
    }
}
