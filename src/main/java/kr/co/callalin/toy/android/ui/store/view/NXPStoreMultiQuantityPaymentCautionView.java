package kr.co.callalin.toy.android.ui.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantityPaymentCautionViewBinding;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * 다수 수량 결제 시 Caution View
 */
public class NXPStoreMultiQuantityPaymentCautionView extends NXPConstraintLayout {

    private NxpStoreMultiQuantityPaymentCautionViewBinding binding;

    // ViewModel
    public class ViewModel {
        // Header Description
        public ObservableField<String> headerDescription = new ObservableField<>();
        // Caution Description
        public ObservableField<String> cautionDescription = new ObservableField<>();
        // Footer Description
        public ObservableField<String> footerDescription = new ObservableField<>();

        // Cancel Button Text
        public ObservableField<String> cancelButtonText = new ObservableField<>();
        // Purchase Button Text
        public ObservableField<String> purchaseButtonText = new ObservableField<>();

        // 버튼 이벤트 리스너
        public ObservableField<NXClickListener> onClickListener = new ObservableField<>();
    }

    public NXPStoreMultiQuantityPaymentCautionView(Context context) {
        super(context);

        // All three constructors inflate the same binding, so a view always has its ViewModel set.
        setBinding(context);
    }

    public NXPStoreMultiQuantityPaymentCautionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBinding(context);
    }

    public NXPStoreMultiQuantityPaymentCautionView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        setBinding(context);
    }

    /**
     * Binding 생성 및 ViewModel 연결
     */
    private void setBinding(Context context) {
        // Inflated with no parent and attached afterwards, so the binding root becomes a child of
        // this layout instead of replacing it.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.nxp_store_multi_quantity_payment_caution_view, null, false);
        ViewModel viewModel = new ViewModel();

        // The setters below read the ViewModel back from the binding, so it has to be set before
        // any of them is called.
        binding.setViewModel(viewModel);

        addView(binding.getRoot());
        // initView is called after the root is added, so an override can already find the bound
        // child views.
        initView();
    }

    /**
     * Binding 추출하기
     */
    public NxpStoreMultiQuantityPaymentCautionViewBinding getBinding() {

        return binding;
    }

    /**
     * Header Description 변경하기
     *
     * @param text : 변경 텍스트
     */
    public void setHeaderDescription(@NonNull String text) {
        // Observable fields update the bound views through data binding, with no direct view
        // lookup needed.
        binding.getViewModel().headerDescription.set(text);
    }

    /**
     * Purchase Caution Description 변경하기
     *
     * @param text : 변경 텍스트
     */
    public void setCautionDescription(@NonNull String text) {
        binding.getViewModel().cautionDescription.set(text);
    }

    /**
     * 전체 지급 설명 Description 변경하기
     *
     * @param text : 변경 텍스트
     */
    public void setFooterDescription(@NonNull String text) {
        binding.getViewModel().footerDescription.set(text);
    }

    /**
     * Cancel Button Text 변경하기
     *
     * @param text : 변경 텍스트
     */
    public void setCancelButtonText(@NonNull String text) {
        binding.getViewModel().cancelButtonText.set(text);
    }

    /**
     * Purchase Button Text 변경하기
     *
     * @param text : 변경 텍스트
     */
    public void setPurchaseButtonText(@NonNull String text) {
        binding.getViewModel().purchaseButtonText.set(text);
    }

    public void setOnClickListener(@NonNull NXClickListener listener) {
        // The same listener is shared by both buttons through binding; telling them apart is left
        // to the listener.
        binding.getViewModel().onClickListener.set(listener);
    }

    @Override
    protected void initView() {

    }
}
