package kr.co.callalin.toy.android.ui.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantitySelectionViewBinding;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * 다수 수량 결제 시 수량 선택 View
 */
public class NXPStoreMultiQuantitySelectionView extends NXPConstraintLayout {

    private NxpStoreMultiQuantitySelectionViewBinding binding;

    // ViewModel
    public class ViewModel {
        // Header Description
        public ObservableField<String> headerDescription = new ObservableField<>();

        // 수량 선택 영역 Description
        public ObservableField<String> quantityLabel = new ObservableField<>();

        // Footer Description
        public ObservableField<String> footerDescription = new ObservableField<>();

        // Cancel Button Text
        public ObservableField<String> cancelButtonText = new ObservableField<>();
        // Purchase Button Text
        public ObservableField<String> purchaseButtonText = new ObservableField<>();

        // 버튼 이벤트 리스너
        public ObservableField<NXClickListener> onClickListener = new ObservableField<>();

        // 스텝퍼 값 변경 리스너
        public ObservableField<NXPStepper.OnStepperValueChangedListener> onStepperValueChangedListener = new ObservableField<>();
    }

    public NXPStoreMultiQuantitySelectionView(Context context) {
        super(context);

        setBinding(context);
    }

    public NXPStoreMultiQuantitySelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBinding(context);
    }

    public NXPStoreMultiQuantitySelectionView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        setBinding(context);
    }

    /**
     * Binding 생성 및 ViewModel 연결
     */
    private void setBinding(Context context) {
        // Inflated detached and then added, so the stepper and labels become children of this
        // layout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.nxp_store_multi_quantity_selection_view, null, false);
        ViewModel viewModel = new ViewModel();

        // Every setter reaches its field through binding.getViewModel(), so this ViewModel has to
        // be set before any of them is called.
        binding.setViewModel(viewModel);

        addView(binding.getRoot());
        initView();
    }

    /**
     * Binding 추출하기
     */
    public NxpStoreMultiQuantitySelectionViewBinding getBinding() {

        return binding;
    }

    /**
     * Header Description 변경하기
     *
     * @param text : 변경 텍스트
     */
    public void setHeaderDescription(@NonNull String text) {
        binding.getViewModel().headerDescription.set(text);
    }

    /**
     * Quantity Label 변경하기
     *
     * @param text : 변경 텍스트
     */
    public void setQuantityLabel(@NonNull String text) {
        binding.getViewModel().quantityLabel.set(text);
    }

    /**
     * 최대 선택 가능한 수량 변경하기
     *
     * @param maxQuantity : 최대 수량
     */
    public void setMaxQuantity(int maxQuantity) {
        // Goes straight to the stepper rather than through the ViewModel, and re-clamps the
        // current quantity, which may fire the stepper listener.
        binding.mqSelectionStepper.setMaximumValue(maxQuantity);
    }

    /**
     * 선택한 수량 반환하기
     */
    public int getQuantity() {

        // The double value is truncated toward zero, which matches the integer steps when the
        // stepper uses whole-number settings.
        return (int) binding.mqSelectionStepper.getValue();
    }

    /**
     * Stepper 값 변경에 대한 리스너 설정하기
     *
     * @param listener : 리스너
     */
    public void setOnStepperValueChangedListener(@NonNull NXPStepper.OnStepperValueChangedListener listener) {
        // Delivered to the stepper through its onStepperValueChanged binding adapter, which takes
        // effect once bindings run.
        binding.getViewModel().onStepperValueChangedListener.set(listener);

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
        binding.getViewModel().onClickListener.set(listener);
    }

    @Override
    protected void initView() {

    }
}
