/*
 * Runs a terms-agreement dialog. On activity creation it requests the "app" terms list. For Korea
 * it also fetches the "terms" policy list and appends the terms of policy 2505 when that policy is
 * not yet agreed. onShowTermsView then either finishes at once (no terms, or nothing left
 * unagreed) or shows the unagreed terms in the view. Checkbox and button callbacks update isAgree
 * on the shared agreeTermsList entries. onAgree either returns the list through resultListener
 * (saveTermsListFlag) or submits it through the terms manager and reports the response. The
 * setters feed flags and callbacks that these later steps read.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.NXToast;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAgreeTermsDialog extends NPDialogBase implements
		NXToyRequestListener, NXPTermsView.NXPTermsAgreementStateChangeListener,
		NXPTermsView.NXPTermsAgreementButtonClickListener,
		NXPTermsView.NXPTermsViewContentsButtonClickListener {
	public static final String TAG = "NXPAgreeTermsDialog";
	/**
	 * Argument key for the term IDs given to newInstance; updateAgreementOfTermsState reads it to
	 * decide which non-required terms still have to be shown.
	 */
	private static final String KEY_ADDITIONAL_TERMS_LIST = "additionalTermsList";
	/**
	 * Built fresh in onComplete from the server list plus any appended policy terms, so every
	 * method reading it depends on onComplete having succeeded first; isAgree is 0 when untouched,
	 * 1 when checked and 2 when unchecked.
	 */
	private List<NXToyTerm> agreeTermsList;
	/**
	 * Filled in onShowTermsView with the terms still at isAgree 0; it is what the view lists and
	 * what the agree-all button targets.
	 */
	private List<NXToyTerm> displayedTermsList;
	/**
	 * Compared with isOptional, not termID, in isAgreeAllTerms.
	 */
	private static final int FAKE_TERM_ID = -1;
	private NXPTermsView termsView;
	private NXToyLocaleManager localeManager;
	private NXPTermsManager termsManager;
	private NXPPolicyManager policyManager;
	/**
	 * When true, a back press asks for confirmation first; the alert's confirm clears it so the
	 * next pass really cancels.
	 */
	private boolean cancelConfirmFlag = false;
	/**
	 * Set when any displayed term's type contains "toast"; after agreeing it triggers the
	 * push-agreement toast.
	 */
	private boolean viewToastFlag = false;
	/**
	 * When true, onAgree hands the selection to resultListener without contacting the server.
	 */
	private boolean saveTermsListFlag = false;
	private NPListener resultListener;
	private NXPTerms.NXPUpdateNpTokenCallback updateNptokenCallback;
	/**
	 * Only a policy with this code, and not yet agreed, has its terms added for Korea in
	 * onComplete.
	 */
	private static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;
	/**
	 * Format A is the server timestamp fed to changeHour, format B is the shown date, and
	 * UTC_KOREA is the hour shift passed to changeHour.
	 */
	public static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
	public static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";
	public static final int UTC_KOREA = 9;

	/**
	 * Fails only when a term has isOptional equal to FAKE_TERM_ID and isAgree 0; an empty list
	 * passes, and so does any list without such an entry.
	 */
	private boolean isAgreeAllTerms() {
		if (agreeTermsList.isEmpty()) {
			return true;
		}

		for (NXToyTerm term : agreeTermsList) {
			if (term.isOptional == FAKE_TERM_ID && term.isAgree == 0) {
				return false;
			}
		}
		return true;
	}

	public NXPAgreeTermsDialog() {
	}

	/**
	 * The cast means the caller must pass an ArrayList, otherwise a ClassCastException is thrown;
	 * a null list is stored as null and later skipped in updateAgreementOfTermsState.
	 */
	public static NXPAgreeTermsDialog newInstance(Activity context,
			List<Integer> additionalTermsList) {
		NXPAgreeTermsDialog dlg = new NXPAgreeTermsDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(context));
		args.putIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST,
				(ArrayList<Integer>) additionalTermsList);

		dlg.setArguments(args);
		return dlg;
	}

	/**
	 * Terms with isOptional 0 get the user's choice written into isOptional: 1 if checked, 2
	 * otherwise. Unchecked ones whose type contains "nightpush" are dropped before submission,
	 * e.g. isAgree 2 with type "nightpush_ad" becomes isOptional 2 and is removed.
	 */
	private void onAgree() {
		List<NXToyTerm> agreeList = new ArrayList<>();
		for (NXToyTerm currentTerm : agreeTermsList) {
			if (currentTerm.isOptional == 0) {
				if (currentTerm.isAgree == 1) {
					currentTerm.isOptional = 1;
				} else {
					currentTerm.isOptional = 2;
					if (currentTerm.type != null && currentTerm.type.contains("nightpush")) {
						agreeList.add(currentTerm);
					}
				}
			}
		}
		agreeTermsList.removeAll(agreeList);
		ToyLog.dd("currentTermList : " + agreeTermsList);
		if (agreeTermsList == null) {
			return;
		}

		// Stops with a toast and keeps the dialog open, so the user can change checkboxes and try
		// again.
		if (!isAgreeAllTerms()) {
			NXToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);
			return;
		}

		// The result holds the same list object, so blanking title and contents below also blanks
		// them in the returned terms.
		if (saveTermsListFlag) {
			NXToyTermResult result = new NXToyTermResult();
			result.errorCode = 0;
			result.errorText = "";
			result.errorDetail = "";
			result.result.terms = agreeTermsList;

			for (NXToyTerm term : agreeTermsList) {
				term.title = "";
				term.contents = "";
			}

			if(viewToastFlag) {
				// An empty string makes showToastOfPushAgreement fall back to today's date, since
				// there is no server agreement time here.
				showToastOfPushAgreement("");
			}

			resultListener.onResult(result);

			dismiss();
		} else {
			// The handling is posted to the UI thread before it touches the progress dialog,
			// toasts and dismiss.
			NXPTerms.NXPAgreeTermsListener listener = new NXPTerms.NXPAgreeTermsListener() {
				@Override
				public void onResult(final NXToyAgreeTermResult agreeTermsResult) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissProgressDialog();

							if (agreeTermsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
								ToyLog.dd("NXToyAgreeTermResult :" + agreeTermsResult.toString());

								// On failure the toast shows the error text followed by the code
								// in parentheses, and the dialog stays open.
								String message = String.format(agreeTermsResult.errorText + "(%d)", agreeTermsResult.errorCode);
								NXToastUtil.show(applicationContext, message, Toast.LENGTH_LONG);
							} else {
								if (viewToastFlag) {
									// The server's agreeAt is shifted by UTC_KOREA hours in format
									// A, then reformatted to format B for the toast.
									String agreeAt = NXDateUtil.changeHour(agreeTermsResult.result.agreeAt, DATE_FORMAT_TYPE_A, UTC_KOREA);
									agreeAt = NXDateUtil.formattedDate(agreeAt, DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);
									showToastOfPushAgreement(agreeAt);
								}

								String npToken = agreeTermsResult.result.npToken;
								if (NXStringUtil.isNotEmpty(npToken)) {
									// cache np_token
									if (updateNptokenCallback != null) {
										updateNptokenCallback.onUpdate(npToken);
									}
								}

								resultListener.onResult(agreeTermsResult);

								dismiss();
							}
						}
					});
				}
			};

			// While this progress dialog is up, onBackPressed returns early, so the user cannot
			// cancel mid-request.
			showProgressDialog();
			termsManager.agree(getActivity(), agreeTermsList, listener);
		}

	}

	/**
	 * Runs on the UI thread once agreeTermsList is ready, and decides whether the view is shown at
	 * all.
	 */
	private void onShowTermsView() {
		if (agreeTermsList.isEmpty()) {
			// In save mode an empty list is reported directly; otherwise an empty agree request is
			// sent and a fixed success result tagged AgreeTerms is reported from its callback.
			if (saveTermsListFlag) {
				NXToyTermResult result = new NXToyTermResult();
				result.requestTag = NXToyRequestTag.AgreeTerms.getValue();
				result.result.terms = agreeTermsList;

				if(resultListener != null) {
					resultListener.onResult(result);
				}
			} else {
				// 약관 목록이 없으므로 바로 agree 한다.
				termsManager.agree(getActivity(), agreeTermsList, new NXPTerms.NXPAgreeTermsListener() {
					@Override
					public void onResult(NXToyAgreeTermResult agreeTermsResult) {
						String npToken = agreeTermsResult.result.npToken;
						if (NXStringUtil.isNotEmpty(npToken)) {
							// cache np_token
							if (updateNptokenCallback != null) {
								updateNptokenCallback.onUpdate(npToken);
							}
						}

						if (resultListener != null) {
							NXToyResult result = new NXToyResult(0, "", "", NXToyRequestTag.AgreeTerms.getValue());
							resultListener.onResult(result);
						}
					}
				});
			}

			// Dismisses at once, without waiting for the agree callback.
			dismiss();

		} else {
			// Must run before the filter below, so that terms it marks as agreed are kept out of
			// displayedTermsList.
			updateAgreementOfTermsState();

			for (NXToyTerm term : agreeTermsList) {
				if (term.isAgree == 0) {
					displayedTermsList.add(term);

					// type is null-checked here, as in onAgree.
					if (term.type != null && term.type.contains("toast")) {
						viewToastFlag = true;
					}
				}
			}

			// 이미 동의헀다.
			if (displayedTermsList.isEmpty()) {
				// Every term is already agreed, so the list is submitted without showing the view,
				// and the dialog closes before the reply arrives.
				termsManager.agree(getActivity(), agreeTermsList, new NXPTerms.NXPAgreeTermsListener() {
					@Override
					public void onResult(NXToyAgreeTermResult agreeTermsResult) {
						String npToken = agreeTermsResult.result.npToken;
						if (NXStringUtil.isNotEmpty(npToken)) {
							// cache np_token
							if (updateNptokenCallback != null) {
								updateNptokenCallback.onUpdate(npToken);
							}
						}

						NXToyResult result = new NXToyResult(0, "", "", NXToyRequestTag.AgreeTerms.getValue());
						resultListener.onResult(result);
					}
				});

				dismiss();
				return;
			}

			// The left "start" button follows whether all required terms are agreed; the right
			// "agree all" button is enabled unconditionally.
			termsView.setVisibility(View.VISIBLE);
			termsView.setTermsList(displayedTermsList, agreeTermsList, NXToyLocaleManager.getInstance().getCountry());
			termsView.setLeftButtonEnabled(termsManager.isAgreeAllRequiredTerms(agreeTermsList));
			termsView.setRightButtonEnabled(true);
		}
	}

	/**
	 * Confirm clears cancelConfirmFlag and re-enters onBackPressed, which then reports the cancel
	 * and closes; the negative button has no listener and only closes the alert.
	 */
	private void showCancelConfirmAlert() {
		NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());

		builder.setMessage(localeManager.getString(R.string.npres_term_cancel_confirm_msg))
				.setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
					@Override
					protected void onSwallowClick(View v) {
						cancelConfirmFlag = false;
						onBackPressed();
					}
				}).setNegativeButton(localeManager.getString(R.string.npres_cancel), null);

		builder.create().show();
	}

	/**
	 * The localized message's {%DATE} placeholder is replaced with agreeAt, or with today's date
	 * in format B when agreeAt is empty.
	 */
	private void showToastOfPushAgreement(String agreeAt) {
		if(agreeAt.equals("")) {
			agreeAt = NXDateUtil.getTodayDateString(DATE_FORMAT_TYPE_B);
		}
		String message = localeManager.getString(R.string.npres_ad_information_toast_on).replace("{%DATE}", agreeAt);
		NXToast.makeText(applicationContext, message, Toast.LENGTH_SHORT, 0).show();
	}

	/**
	 * Reads the additional term IDs from the arguments; with no list at all, no term is changed.
	 */
	private void updateAgreementOfTermsState() {
		List<Integer> additionalTerms = getArguments().getIntegerArrayList(KEY_ADDITIONAL_TERMS_LIST);

		if (additionalTerms == null) {
			return;
		}

		for (NXToyTerm term : agreeTermsList) {
			boolean isAdditionalTerms = false;
			for (int i = 0; i < additionalTerms.size(); i++) {
				if (additionalTerms.get(i) == term.termID) {
					isAdditionalTerms = true;
					break;
				}
			}

			// non-required terms that are not in the additional list count as agreed
			if (term.isOptional != 0 && !isAdditionalTerms) {
				term.isAgree = 1;
			}
		}
	}

	/**
	 * The progress dialog shown here is dismissed in every branch of onComplete; the dialog itself
	 * is the request listener.
	 */
	@Override
	protected void activityCreated() {
		showProgressDialog();

		NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app");

		NXToyRequestPostman.getInstance().postRequest(request, this);
	}

	@Override
	public View createView() {
		localeManager = NXToyLocaleManager.getInstance(applicationContext);

		termsManager = NXPTermsManager.getInstance();
		policyManager = NXPPolicyManager.getInstance();
		displayedTermsList = new ArrayList<>();

		termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);
		termsView.setVisibility(View.GONE);
		termsView.setTermsAgreementButtonClickListener(this);
		termsView.setTermsAgreementStateChangeListener(this);
		termsView.setTermsViewContentButtonClickListener(this);

		termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));

		termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));

		termsView.setLeftButtonText(localeManager.getString(R.string.npterms_start_btn));
		termsView.setLeftButtonEnabled(false);

		termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));
		termsView.setRightButtonEnabled(false);

		// The close button goes through onBackPressed, so it gets the same confirm and cancel
		// handling as the back key.
		termsView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		return termsView;
	}

	/**
	 * Unless a progress dialog is showing or confirmation is pending, it reports
	 * LOGIN_USER_CANCELED, with the localized message as both text and detail, before closing.
	 */
	@Override
	public void onBackPressed() {
		if (isShowingProgressDialog()) {
			return;
		}

		if (cancelConfirmFlag) {
			showCancelConfirmAlert();
			return;
		}

		if (resultListener != null) {
			String errorMessage = localeManager.getString(R.string.npres_logincancel);
			resultListener.onResult(new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), errorMessage, errorMessage, NXToyRequestTag.AgreeTerms.getValue()));
		}

		super.onBackPressed();
	}

	@Override
	public void onCheckBoxClick(NXToyTerm terms, boolean isChecked) {
		for (NXToyTerm term : agreeTermsList) {
			if (terms.termID == term.termID && terms.isOptional == term.isOptional) {
				term.isAgree = isChecked ? 1 : 2;
				break;
			}
		}

		if (termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
			termsView.setLeftButtonEnabled(true);
		} else {
			termsView.setLeftButtonEnabled(false);
		}

	}

	/**
	 * On error the server result is passed on unchanged and the dialog closes; on success the cast
	 * assumes the response is a terms-list result.
	 */
	@Override
	public void onComplete(final NXToyResult result) {
		if (result.errorCode != 0) {
			dismissProgressDialog();

			if (resultListener != null) {
				resultListener.onResult(result);
			}

			dismiss();
			return;
		}

		agreeTermsList = new ArrayList<>();
		agreeTermsList.addAll(((NXToyTermsListResult) result).result.terms);

		// get collection phonenumber policy list from server (for kor)
		if (localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
			policyManager.getPolicyListV1(applicationContext, "terms", new NPListener() {
				@Override
				public void onResult(NXToyResult policyResult) {
					if (policyResult.errorCode == 0) {
						List<NXToyPolicy> policyList = ((NXToyPolicyResult) policyResult).result.policy;
						if (policyList != null && policyList.size() != 0) {
							for (NXToyPolicy policy : policyList) {
								List<NXToyTerm> termList = policy.terms;
								if (termList != null && policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER && policy.isTermsAgree == 0) {
									for (NXToyTerm term : termList) {
										term.isOptional = 0;
										term.optional = 1;
									}

									agreeTermsList.addAll(policy.terms);
								}
							}
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onShowTermsView();
							dismissProgressDialog();
						}
					});
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onShowTermsView();
					dismissProgressDialog();
				}
			});
		}
	}

	@Override
	public void onLeftButtonClick() {
		onAgree();
	}

	@Override
	public void onRightButtonClick() {
		termsView.setAllCheckBoxChecked(true);
		Map<Integer, NXToyTerm> termsMap = termsManager.termsListToTermsMap(displayedTermsList);
		for (NXToyTerm term : agreeTermsList) {
			NXToyTerm candidate = termsMap.get(term.termID);
			if (candidate != null) {
				term.isAgree = 1;
			}

		}
		onAgree();
	}

	@Override
	public void onShowTerms(String title, int termsId) {
		termsManager.showTermsDetail(getActivity(), termsId);
	}

	/**
	 * 뒤로가기 키를 눌렀을 때 그냥 꺼질 지 전채 약관 동의 받기 요청했는 지 Flag.
	 *
	 * @param flag
	 *            true 면 정말 취소 할 꺼냐고 확인을 한다.
	 */
	public void setIsCancelConfirmFlag(boolean flag) {
		this.cancelConfirmFlag = flag;
	}

	/**
	 * 결과를 받을 콜백
	 *
	 * @param resultListener
	 *            NPListener 구현
	 */
	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * 최종 선택한 약관들 정보만 저장 할 것인지 실제 동의 서버에 요청 할 것인지 플래그.
	 *
	 * @param flag 최종 선택한 약관들 정보만 저장할 것인지에 대한 여부.
	 */
	public void setSaveTermsListFlag(boolean flag) {
		this.saveTermsListFlag = flag;
	}

	/**
	 * Each of the three agree callbacks passes a non-empty npToken to this callback when it is
	 * set.
	 */
	public void setUpdateNptokenCallback(NXPTerms.NXPUpdateNpTokenCallback callback) {
		this.updateNptokenCallback = callback;
	}
}
