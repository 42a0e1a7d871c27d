/*
 * Shows terms as a list of arrow rows and reports which term was tapped. getView binds each term's
 * title and position onto a reused NXPSimpleListArrowItem. One shared NXClickListener, attached
 * when a row is inflated, reads that position back to fetch the term and pass it to the
 * TermsItemClickListener.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListArrowItem;

public class NXPBasePlateTermsListAdapter extends ArrayAdapter<NXToyTerm> {
	private static final int LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_arrow_item;
	
	private TermsItemClickListener termsItemClickListener;
	/**
	 * Clicks arrive through onSwallowClick, and with no listener set they are dropped before the
	 * view is inspected.
	 */
	private NXClickListener listViewClickLisenter = new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {
			ToyLog.d("listview item clicked:" + v);
			if(termsItemClickListener == null){
				return;
			}
			
			NXPSimpleListArrowItem arrowItem = (NXPSimpleListArrowItem) v;
			// The position stored by getView maps the tapped view back to its term; a null item
			// produces no callback.
			NXToyTerm terms = getItem(arrowItem.getPosition());
			ToyLog.d("clicked terms item position:" + arrowItem.getPosition() + "  text:" + arrowItem.getText());
			if(terms != null){
				termsItemClickListener.onClickTerms(terms);
			}
		}
	};
	
	public NXPBasePlateTermsListAdapter(Context context, List<NXToyTerm> arrays) {
		super(context, LISTIVEW_ITEM_REOUSCE_ID, arrays);
	}
	
	@NonNull
	@Override
	public View getView(int position, View contentView, @NonNull ViewGroup parent) {
		NXToyTerm terms = getItem(position);
		
		// The listener is attached only on inflation, so recycled rows keep it; a view of another
		// type is returned without binding.
		if (contentView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			contentView = inflater.inflate(LISTIVEW_ITEM_REOUSCE_ID, parent, false);
			((NXPSimpleListArrowItem) contentView).setOnClickListener(listViewClickLisenter);
		}else if(!(contentView instanceof NXPSimpleListArrowItem)){
			return contentView;
		}

		NXPSimpleListArrowItem arrowItem = (NXPSimpleListArrowItem) contentView;
		// With a null term the row keeps whatever text and position it showed before.
		if(terms != null){
			arrowItem.setText(terms.title);
			arrowItem.setPosition(position);
		}
		
		return contentView;
	}

	public void setOnTermsItemClickListener(TermsItemClickListener termsItemClickListener) {
		this.termsItemClickListener = termsItemClickListener;
	}
	
	public interface TermsItemClickListener {
		void onClickTerms(NXToyTerm terms);
	}
}
