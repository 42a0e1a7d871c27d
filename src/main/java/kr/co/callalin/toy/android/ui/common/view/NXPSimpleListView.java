/*
 * List screen with a title, a ListView and a close button, with the layout's back button hidden.
 * initView wires the close button to an NXClickListener that forwards to the caller's close
 * callback. setListAdapter and setTitle then fill the list and the title.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPSimpleListView extends NXPLinearLayout {

    private View closeButton;

    private TextView titleTextView;

    private ListView listView;

    private View.OnClickListener closeButtonClickListener;

    public NXPSimpleListView(@NonNull Context context) {
        super(context);
    }

    public NXPSimpleListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {

        View backButton = findViewById(R.id.backBtn);
        if(backButton != null) {
            // INVISIBLE rather than GONE, so the back button still takes its space in the layout.
            backButton.setVisibility(INVISIBLE);
        }

        listView = (ListView)findViewById(R.id.simple_list_view);

        titleTextView = (TextView)findViewById(R.id.title);

        closeButton = findViewById(R.id.closeBtn);

        if (closeButton != null){
            closeButton.setOnClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View view) {
                    // The callback is read at click time, so it can be registered before or after
                    // initView.
                    if (closeButtonClickListener != null) {
                        closeButtonClickListener.onClick(view);
                    }
                }
            });
        }
    }

    public void setListAdapter(ListAdapter adapter) {

        // A null adapter is logged and ignored, and any adapter already on the list stays, so this
        // cannot be used to clear the list.
        if (adapter == null) {
            ToyLog.d("BasePlatView Adapter is null");
            return;
        }

        if (listView != null) {
            listView.setAdapter(adapter);
        }

    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        closeButtonClickListener = listener;
    }

    public void setTitle(String text){
        if (titleTextView != null){
            titleTextView.setText(text);
        }
    }
}
