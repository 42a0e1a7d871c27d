/*
 * Shows a terms agreement dialog built from a caller-supplied list of terms and reports the
 * outcome to an NPListener. createView keeps the whole list in agreeTermsList but shows only the
 * terms whose isAgree is still 0. Checkbox clicks write 1 or 2 back into the matching entries of
 * the full list and enable or disable dependent terms. Both agree buttons end in onAgree, which
 * checks required terms through NXPTermsManager, sends the full list, forwards any new token and
 * dismisses. setAgreeTermsList must be called before the view is created, because createView and
 * activityCreated read it.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsDialog extends NPDialogBase
		implements NXPTermsView.NXPTermsAgreementStateChangeListener,
		NXPTermsView.NXPTermsAgreementButtonClickListener,
		NXPTermsView.NXPTermsViewContentsButtonClickListener {
    
	public final static String TAG = NXPTermsDialog.class.getSimpleName();

	/**
	 * Bundle key for the flag that decides whether a back press asks for confirmation before
	 * cancelling.
	 */
	private final static String KEY_IS_NEED_REQUIRED_TERMS = "isNeedRequiredTerms";
	
	private NXPTermsView termsView;
	
	/** 동의한 약관 목록 (unAgree, option 포함) */
	private List<NXToyTerm> agreeTermsList;
	
	/** 보여지는 약관 목록 */
	private List<NXToyTerm> displayedTermsList;

	/**
	 * When true, the first back press shows a confirmation alert instead of cancelling; confirming
	 * clears it, and the second pass reports the cancel.
	 */
	private boolean isNeedRequiredTerms;

	private NXToyLocaleManager localeManager;

	private NXPTermsManager termsManager;

	/**
	 * Receives the npToken returned by a successful agree call, and only when that token is
	 * non-empty.
	 */
	private NXPTerms.NXPUpdateNpTokenCallback updateTokenCallback;

	/**
	 * isCanceledConfirm is stored under KEY_IS_NEED_REQUIRED_TERMS and read back into
	 * isNeedRequiredTerms in createView.
	 */
	public static NXPTermsDialog newInstance(Activity activity, boolean isCanceledConfirm) {
		NXPTermsDialog termsDialog = new NXPTermsDialog();

        Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isCanceledConfirm);

		termsDialog.setArguments(args);
		
		return termsDialog;
	}
	
	private void onAgree() {
		showProgressDialog();
		// The progress dialog is already up when this check fails, so it is dismissed before
		// returning and back presses work again.
		if(!termsManager.isAgreeAllRequiredTerms(this.agreeTermsList)) {
			ToyLog.d("Not Agree to all the required terms");
			NXToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);
			dismissProgressDialog();
			return;
		}

		// 선택인데 동의하지 않은 것들만을 골라서 unAgree 로 변경 해줄 것
		for(NXToyTerm eachTerms : agreeTermsList) {
			// A term with optional=1 and isAgree=0 becomes isAgree=2; required terms and terms
			// already at 1 or 2 are left unchanged.
			if(eachTerms.optional == 1 && eachTerms.isAgree == 0) {
				eachTerms.isAgree = 2;
			}
		}

		termsManager.agree(getActivity(), this.agreeTermsList, new NXPTerms.NXPAgreeTermsListener() {
            @Override
            public void onResult(final NXToyAgreeTermResult npToyAgreeTermsResult) {
                // On failure the error fields are copied into a fresh NXToyTermResult tagged
                // SaveTermsOfAgree, and the dialog closes without forwarding any token.
                if (npToyAgreeTermsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                	if (resultListener != null) {
						NXToyResult result = new NXToyTermResult();
						result.errorCode = npToyAgreeTermsResult.errorCode;
						result.errorText = npToyAgreeTermsResult.errorText;
						result.errorDetail = npToyAgreeTermsResult.errorDetail;
						result.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

						resultListener.onResult(result);
					}

                	dismissProgressDialog();
					dismiss();

					return;
                }

				String newNpToken = npToyAgreeTermsResult.result.npToken;
				if(updateTokenCallback != null && NXStringUtil.isNotEmpty(newNpToken)) {
					updateTokenCallback.onUpdate(newNpToken);
				}

				if(resultListener != null) {
					NXToyTermResult termResult = new NXToyTermResult();
					// The listener gets the whole list, including hidden terms and the optional
					// ones just set to 2, not only the displayed ones.
					termResult.result.terms = agreeTermsList;
					termResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

					resultListener.onResult(termResult);
				}

				dismissProgressDialog();
				dismiss();
            }
        });
	}

	private NPListener resultListener;

	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
		this.agreeTermsList = agreeTermsList;
	}

	@Override
	protected void activityCreated() {
		// With nothing to agree to, the dialog reports an empty terms result instead of showing
		// anything.
		if(this.agreeTermsList == null || this.agreeTermsList.isEmpty()) {
			ToyLog.d("Terms list is null or empty");

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					NXToyTermResult termResult = new NXToyTermResult();
					termResult.result.terms = new ArrayList<NXToyTerm>();
					termResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();

					if(resultListener != null) {
						resultListener.onResult(termResult);
					}

					dismiss();
				}
			};

			// Posted on the main handler with a 100 ms delay rather than run inline, so the result
			// and the dismiss happen after activityCreated has returned.
			getMainHandler().postDelayed(runnable, 100L);
		}
	}
	
	@Override
	public View createView() {
        Bundle args = getArguments();
		isNeedRequiredTerms = args.getBoolean(KEY_IS_NEED_REQUIRED_TERMS, false);

		localeManager = NXToyLocaleManager.getInstance(applicationContext);

		termsManager = NXPTermsManager.getInstance();
		
		displayedTermsList = new ArrayList<>();

		// A null list is replaced with an empty one so the loop and the required-terms check below
		// get a list.
		if (this.agreeTermsList == null) {
			this.agreeTermsList = new ArrayList<>();
		}

		for (NXToyTerm eachTerms : this.agreeTermsList) {
			// Only terms still at 0 are shown; terms already at 1 or 2 stay in agreeTermsList and
			// are still sent by onAgree.
			if(eachTerms.isAgree == 0) {
				displayedTermsList.add(eachTerms);
			}
		}

        termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
		termsView.setTermsList(displayedTermsList, this.agreeTermsList, localeManager.getCountry());
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
		termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_start_btn));
		// The start button begins enabled only if the required terms in the full list are already
		// agreed; onCheckBoxClick keeps it in sync afterwards.
		termsView.setLeftButtonEnabled(termsManager.isAgreeAllRequiredTerms(this.agreeTermsList));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));
		termsView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});
		
		return termsView;
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored while an agree request is running, so no cancel result is sent
		// alongside it.
		if(isShowingProgressDialog()) {
			return;
		}

		if(isNeedRequiredTerms) {
			showCancelConfirmAlert();
		} else {
			// Reports LOGIN_USER_CANCELED tagged AgreeTerms, using the localized cancel text as
			// both message and detail, then closes.
			String cancelError = localeManager.getString(R.string.npres_logincancel);

			NXToyResult result = new NXToyResult(
					NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
					cancelError,
					cancelError);

			result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

			if(resultListener != null) {
				resultListener.onResult(result);
			}

			super.onBackPressed();
		}
	}

	@Override
	public void onCheckBoxClick(@NonNull NXToyTerm terms, boolean isChecked) {
		NXToyTerm agreeTerms = null;
		// 전체 약관 중에서 해당하는 약관을 찾아낸다
		for (NXToyTerm item : this.agreeTermsList) {
			// Matched by termID because the update must land in agreeTermsList, which onAgree
			// checks and sends.
			if (terms.termID == item.termID) {
				agreeTerms = item;
				break;
			}
		}
		
		if (agreeTerms == null) {
			return;
		}
		
		// 해당하는 약관을 찾았다면 해당하는 약관의 동의 여부를 업데이트.
		agreeTerms.isAgree = isChecked ? 1 : 2;
		
		// 필수 약관 동의와 관련한 '동의합니다' 버튼 활성/비활성 설정.
		if (termsManager.isAgreeAllRequiredTerms(this.agreeTermsList)) {
			termsView.setLeftButtonEnabled(true);
		} else {
			termsView.setLeftButtonEnabled(false);
		}
		
		// 만일 해당 약관의 식별자가 다른 약관의 식별자를 cTermsID 에 갖고 있다면,
		// 해당 cTermsID 로 존재하는 약관들을 enable / disable 처리 한다.
		List<Integer> cTermsID = terms.cTermsID;
		
		if (cTermsID == null || cTermsID.isEmpty()) {
			return;
		}
		
		Map<Integer, NXPTermsItem> termsItemListToMap = termsView.getTermsItemListToMap();
		
		// Iterates the clicked term's cTermsID and skips ids that have no item in the view. While
		// the parent is at 1 the children are enabled; when it is at 2, each child is forced to 2
		// and disabled, so unchecking a parent also withdraws agreement to its dependents.
		for (int termID : terms.cTermsID) {
			if (termsItemListToMap.containsKey(termID) == false) {
				continue;
			}
			
			NXPTermsItem item = termsItemListToMap.get(termID);
			NXToyTerm nxpTerms = (NXToyTerm)item.getTag();
			
			if (agreeTerms.isAgree == 1) {
				item.setTermsItemEnabled(true);
			} else {
				nxpTerms.isAgree = 2;
				item.setTermsItemEnabled(false);
			}
		}
	}

	@Override
	public void onLeftButtonClick() {
		onAgree();
	}

	@Override
	public void onRightButtonClick() {
		// Checks the view's boxes, then sets isAgree to 1 only for terms whose termID is among the
		// displayed ones; hidden terms keep their earlier 1 or 2.
		termsView.setAllCheckBoxChecked(true);
		
		Map<Integer, NXToyTerm> displayedTermsMap = termsManager.termsListToTermsMap(displayedTermsList);
		for (NXToyTerm terms : agreeTermsList) {
			NXToyTerm nxpTerms = displayedTermsMap.get(terms.termID);
			
			if (nxpTerms == null) {
				continue;
			}
			
			terms.isAgree = 1;
		}
		
		onAgree();
	}

	@Override
	public void onShowTerms(String termsTitle, int termsId) {
		termsManager.showTermsDetail(getActivity(), termsId);
	}

	private void showCancelConfirmAlert() {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
        String msg = localeManager.getString(R.string.npres_term_cancel_confirm_msg);
        builder.setMessage(msg);
        builder.setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Clearing the flag makes the following onBackPressed take the cancel branch
                // instead of showing this alert again.
                isNeedRequiredTerms = false;
                onBackPressed();
            }
        });
        builder.setNegativeButton(localeManager.getString(R.string.npres_cancel), null);
        builder.create().show();
    }

	/**
	 * Must be set before onAgree's success callback runs, or the new token is not forwarded.
	 */
	public void setUpdateNpTokenCallback(NXPTerms.NXPUpdateNpTokenCallback updateTokenCallback) {
		this.updateTokenCallback = updateTokenCallback;
	}
}
