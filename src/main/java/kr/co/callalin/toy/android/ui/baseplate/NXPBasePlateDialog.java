/*
 * Shows a menu dialog built from a JSON plate description held in the arguments, and routes each
 * tapped item by its code string to an account, board, web, push or plate-manager action.
 * createView parses the plate and the extra params, fills the view and logs an opened event.
 * onItemClick logs a recipe event, then dispatches to the handler for that code. Handlers that
 * report back do so through the optional plateListener with a target string, and several of them
 * dismiss the dialog afterwards. Opened, closed and recipe log events share one content session
 * id; it is created when the opened event is logged and reused until the next open.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettingsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPBaseplateView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

/**
 * Registers itself as the view's item click listener in createView, so taps on plate items arrive
 * at onItemClick.
 */
public class NXPBasePlateDialog extends NPDialogBase implements NXPBaseplateView.BaseplateItemClickListener {
	public static final String TAG = "NXPBasePlateDialog";
	private static final String KEY_PLATE_INFO = "plateInfo";
	private static final String KEY_PARAM_DATA = "params";
	private static final String NXLOG_BASEPLATE = "TOY_BasePlateLog";
	/**
	 * Set in createView, so the item handlers that use it depend on createView having run first.
	 */
	private NPAccount account;
	NXPBaseplateView plateView;
	/**
	 * Extra key/value data from the params argument, passed unchanged to the help center and
	 * customer center screens.
	 */
	private Map<String, Object>  params;

	/**
	 * The whole plate as parsed; its group is a log field and is also the listener target for
	 * today clicks.
	 */
	private NXToyBasePlate plateInfo;
	/**
	 * Optional. Every send checks it for null, so a dialog without a listener still runs its
	 * actions but reports no results.
	 */
	private NXPPlateViewActionListener plateListener;

	/**
	 * target is the item code that produced the result, an empty string for a plain close, or the
	 * plate group number as text for today clicks.
	 */
	public interface NXPPlateViewActionListener {
		void onResult(String target, NXToyResult result);
	}

	/**
	 * Keeps the theme, the raw plate JSON and the raw params JSON in the arguments rather than in
	 * fields; createView reads and parses them from there.
	 */
	public static NXPBasePlateDialog newInstance(Activity context, String plateString, String params) {

		NXPBasePlateDialog dialog = new NXPBasePlateDialog();

		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(context));
		arguments.putString(KEY_PLATE_INFO, plateString);
		arguments.putString(KEY_PARAM_DATA, params);

		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public View createView() {

		plateView = (NXPBaseplateView) View.inflate(applicationContext, R.layout.nxp_baseplate_view, null);

		account = NPAccount.getInstance(getActivity());

		// If parsing fails and plateInfo stays null, the view is shown without title or items, and
		// sendBaseplateNXLog leaves out group and title.
		plateInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_PLATE_INFO), NXToyBasePlate.class);
		Type type = new TypeToken<Map<String, Object>>() {}.getType();
		params = NXJsonUtil.fromObject(getArguments().getString(KEY_PARAM_DATA), type);

		if (plateInfo != null) {
			plateView.setTitle(plateInfo.title);
			plateView.setBaseplateInfo(plateInfo);

			// Scrolling is turned off when there are no items or fewer than the resource count.
			// With a count of 5, a plate of 4 items is fixed and a plate of 5 scrolls.
			int scrollableCount = getResources().getInteger(R.integer.baseplate_view_scroll_enable_count);
			ToyLog.d("Create baseplate view. scrollableCount:" + scrollableCount);

			if (plateInfo.items == null || plateInfo.items.size() < scrollableCount) {
				plateView.setScrollEnabled(false);
			}
		}

		// Because this runs on every createView, the content session id is regenerated here;
		// onConfigurationChanged calls createView, so it logs another open with a new id.
		sendBaseplateNXLog(LogActionType.BASEPLATEOPENED, null);

		plateView.setItemClickListener(this);
		// Routing the close button through onBackPressed gives it the same closed log and listener
		// notice as the back key.
		plateView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		return plateView;
	}

	@Override
	public void onBackPressed() {

		sendBaseplateNXLog(LogActionType.BASEPLATECLOSED, null);

		// The listener receives an empty target and a success result tagged PlateClosed before the
		// dialog itself closes.
		if (plateListener != null) {
			NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
			result.requestTag = NXToyRequestTag.PlateClosed.getValue();
			plateListener.onResult("", result);
		}

		super.onBackPressed();
	}

	/**
	 * Call when item was clicked.
	 * Handle the action with item selected from the recipe
	 * 
	 * @param plateInfo
	 *            {@link kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo}
	 */
	@Override
	public void onItemClick(NXToyPlateInfo plateInfo) {

		// Logged before dispatch, so a code that matches no branch still produces a recipe log and
		// nothing else.
		sendBaseplateNXLog(LogActionType.RECIPE, plateInfo);

		String code = plateInfo.code;
		Activity activity = this.getActivity();

		// Codes are compared ignoring case. Only some branches report to plateListener or close
		// the plate.
		if (code.equalsIgnoreCase("notice")) {
			account.showNotice(activity);
		} else if (code.equalsIgnoreCase("faq")) {
			account.showFAQ(activity);
		} else if (code.equalsIgnoreCase("probability")) {
			account.showItemProbability(activity);
		} else if (code.equalsIgnoreCase("terms")) {
			account.showTermsList(activity, plateInfo.title);
		} else if (code.equalsIgnoreCase("account")) {
			account.showMyAccount(activity, plateInfo.title);
		} else if (code.equalsIgnoreCase("gameinfo")) {
			handleGameInfo(plateInfo);
		} else if (code.equalsIgnoreCase("cc")) {
			account.showHelpCenter(activity, params);
		}  else if (code.equalsIgnoreCase("cc_ncs")) {
			handleNexonCustomerCenter(plateInfo);
		}  else if (code.equalsIgnoreCase("url")) {
			handleURL(plateInfo);
		}  else if (code.equalsIgnoreCase("url_extern")) {
			handleURLExtern(plateInfo);
		}  else if (code.equalsIgnoreCase("meta_js")) {
			handleMeta(plateInfo);
		} else if (code.equalsIgnoreCase("forum")) {
			handleForum(plateInfo);
		} else if (code.equalsIgnoreCase("game_data_migration_backup")) {
			handleDataBackup(plateInfo);
		} else if (code.equalsIgnoreCase("game_data_migration_restore")) {
			handleDataRestore(plateInfo);
		} else if (code.equalsIgnoreCase("push_sms")) {
			handlePushSetting(plateInfo);
		} else if (code.equalsIgnoreCase("today")) {
			handleToday(activity);
		} else if (code.equalsIgnoreCase("community")) {
			handleCommunity(plateInfo);
		} else if (code.equalsIgnoreCase("account_withdrawal")) {
			handleKRPCAccountDeletion(plateInfo.title);
		} else if (code.equalsIgnoreCase("account_withdrawal_global")) {
			handleGlobalAccountDeletion(plateInfo);
		} else if (code.equalsIgnoreCase("kakao_account")) {
			handleKakaoAccount(plateInfo);
		} else if (code.equalsIgnoreCase("url_bypass_auth")) {
			handleBypassUrl(plateInfo);
		}  else if (code.equalsIgnoreCase("batch_notice")) {
			handleBatchNotice(plateInfo);
		}
	}

	/**
	 * Sends meta as a JSON string, or an empty string when meta is null, under target meta_js with
	 * the PlateButtonClick tag. It then closes the dialog whether or not a listener exists.
	 */
	private void handleMeta(NXToyPlateInfo plateItem) {
		NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(0, "", "");
		result.requestTag = NXToyRequestTag.PlateButtonClick.getValue();

		if (plateItem.meta != null) {
			ToyLog.d("meta " + plateItem.meta.toString());
			result.result = new JSONObject(plateItem.meta).toString();
		} else {
			result.result = "";
		}

		if (plateListener != null) {
			plateListener.onResult("meta_js", result);
		}
		dismiss();
	}

	 /**
	  * Each of the four labels defaults to empty when its key is missing. The push settings result
	  * is forwarded as push_sms and the plate stays open.
	  */
	 private void handlePushSetting(NXToyPlateInfo plateItem) {
		NXPPushMenuOption option = new NXPPushMenuOption();

		String pushLabel = "";
		if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("push_label")) {
			pushLabel = plateItem.meta.get("push_label").toString();
		}

		String phoneLabel = "";
		if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("phone_label")) {
			phoneLabel = plateItem.meta.get("phone_label").toString();
		}

		String nightPushLabel = "";
		if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("night_push_label")) {
			nightPushLabel = plateItem.meta.get("night_push_label").toString();
		}

		String emailLabel = "";
		if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("email_label")) {
			emailLabel = plateItem.meta.get("email_label").toString();
		}

		option.setTitle(plateItem.title);
		option.setPushLabelName(pushLabel);
		option.setSmsLabelName(phoneLabel);
		option.setNightPushLabelName(nightPushLabel);
		option.setEmailLabelName(emailLabel);

		// Exact alarm stays on unless use_exact_alarm is present with a value other than "1". For
		// example, "0" turns it off, while a missing key leaves it on.
		if (plateItem.meta.containsKey("use_exact_alarm") &&
				!"1".equals(plateItem.meta.get("use_exact_alarm").toString())) {
			option.setUseExactAlarm(false);
		} else {
			option.setUseExactAlarm(true);
		}

		NXPPush.showPushSettingDialog(getActivity(), option, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (plateListener != null)  {
					plateListener.onResult("push_sms", result);
				}
			}
		});
	}

	/**
	 * Every restore result is forwarded to the listener, whatever its outcome.
	 */
	private void handleDataRestore(NXToyPlateInfo plateItem) {
		account.showDataRestore(getActivity(), plateItem.title, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (plateListener != null) {
					plateListener.onResult("game_data_migration_restore", result);
				}

				// 성공일 경우 닫는다.
				if (result.errorCode == 0) {
					NXPBasePlateDialog.this.dismiss();
				}
			}
		});
	}

	/**
	 * Unlike restore, a backup result never closes the plate.
	 */
	private void handleDataBackup(NXToyPlateInfo plateItem) {
		account.showDataBackup(getActivity(), plateItem.title, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (plateListener != null) {
					plateListener.onResult("game_data_migration_backup", result);
				}
			}
		});
	}

	/**
	 * The plate closes after any result from the unregister flow, success or failure.
	 */
	private void handleKRPCAccountDeletion(String title) {
		NXToyPlateManager.getInstance().showNexonUnregister(getActivity(), title, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (plateListener != null)  {
					plateListener.onResult("account_withdrawal", result);
				}
				NXPBasePlateDialog.this.dismiss();
			}
		});
	}

	private void handleGlobalAccountDeletion(NXToyPlateInfo plateItem) {
		// Interaction is blocked while the deletion request is pending, so other items can't be
		// tapped. Only a success result reaches the listener and closes the dialog.
		plateView.setInteractionEnabled(false);

		NXToyAuthManager.getInstance().deleteAccount(getActivity(), new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				// 실패한 경우
				if(result.errorCode != AuthErrorCode.Success.value) {

					// Dialog 를 닫지 않고, 인터랙션만 가능하도록 복구 한다.
					plateView.setInteractionEnabled(true);

					// 중단이나 닫기 인경우 (닫기 했을 경우 아무것도 안한다)
					if(result.errorCode == AuthErrorCode.ArenaCSPageClosed.value)
						return;

					// 실패일 경우 알럿을 띄우고 종료한다.
					showAlertDialog(getActivity(), result.errorText);
					return;
				}

				if (plateListener != null)  {
					plateListener.onResult("account_withdrawal_global", result);
				}
				NXPBasePlateDialog.this.dismiss();
			}
		});
	}

	/**
	 * Shows one confirm button, labelled through the locale reader, with no click action attached.
	 */
	private void showAlertDialog(@NonNull Activity activity, @NonNull String message) {
		final NXPStringResourceReader localeReader = NXToyLocaleManager.getInstance(activity);
		new NXPAlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(localeReader.getString(R.string.confirm), null).show();
	}

	private void handleForum(NXToyPlateInfo plateItem) {
		// The forumId value is read as text and parsed to an int; -1 is passed when the key is
		// absent.
		int forumId = plateItem.meta.containsKey("forumId") ? Integer.parseInt(plateItem.meta.get("forumId").toString()) : -1;
		account.showForum(getActivity(), forumId);
	}

	/**
	 * Does nothing at all without a listener. With one, it sends meta as JSON under target
	 * community with the PlateClosed tag, then closes the plate.
	 */
	private void handleCommunity(NXToyPlateInfo plateInfo) {
		if (plateListener != null) {
			NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
			result.requestTag = NXToyRequestTag.PlateClosed.getValue();

			if (plateInfo.meta != null) {
				result.result = new JSONObject(plateInfo.meta).toString();
			}

			plateListener.onResult("community", result);
			dismiss();
		}
	}

	private void handleNexonCustomerCenter(NXToyPlateInfo plateItem) {
		String title = plateItem.title;
		// The parsed params go along with the item title, and no result callback is given.
		NXBoardManager.getInstance().showNexonCustomerCenter(getActivity(), params, title, null);
	}

	private void handleKakaoAccount(NXToyPlateInfo plateItem) {
		NXToyPlateManager.getInstance().showKakaoAccountSettings(getActivity());
	}

	private void handleURL(NXToyPlateInfo plateItem) {
		Activity activity = this.getActivity();

		String url = makeWebUrlFromMeta(plateItem.meta);
		NXPWebInfo param = new NXPWebInfo(url);
		param.setTitle(plateItem.title);
		ToyLog.dd("internal url:" + url);

		account.showWeb(activity, param, null);
	}

	/**
	 * Hands the URL to any activity that handles ACTION_VIEW in a new task. A launch failure, such
	 * as no matching activity, is only logged.
	 */
	private void handleURLExtern(NXToyPlateInfo plateItem) {
		String url = makeWebUrlFromMeta(plateItem.meta);
		Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			this.getActivity().startActivity(nIntent);
		} catch (Exception e) {
			ToyLog.d("exception :" + e);
		}
	}

	private void handleBypassUrl(NXToyPlateInfo plateItem) {

		String url = makeWebUrlFromMeta(plateItem.meta);

		NXPUrlCallSettingsManager.getInstance().showCustomTab(getActivity(), url, null);
	}

	private void handleGameInfo(NXToyPlateInfo plateItem) {
		NXToyPlateManager.getInstance().showGameInfo(getActivity(), plateItem);
	}

	/**
	 * The plate's group, not the item, selects the today content and becomes the listener target.
	 * A click there reports the meta string and then calls onBackPressed, so the listener also
	 * receives the PlateClosed result.
	 */
	private void handleToday(Activity activity) {
		final int groupCode = plateInfo.group;
		account.showToday(activity, groupCode, false, new NPTodayListener() {

			@Override
			public void onClose(NXToyCloseResult result) {
			}

			@Override
			public void onClick(String meta) {
				NXToyPlateActionPerformedResult plateResult = new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
				plateResult.requestTag = NXToyRequestTag.PlateButtonClick.getValue();
				plateResult.result = meta;
				if (plateListener != null) {
					String group = String.valueOf(groupCode);
					plateListener.onResult(group, plateResult);
				}
				onBackPressed();
			}
		});
	}

	private void handleBatchNotice(NXToyPlateInfo plateItem) {

		// The URL comes from the board manager, not from the item's meta.
		Uri noticeUri = NXBoardManager.getInstance().getBatchNoticeUri("list", null);
		NXPWebInfo param = new NXPWebInfo(noticeUri.toString());
		param.setTitle(plateItem.title);
		ToyLog.dd("batchNoticeUrl :" + noticeUri);
		account.showWeb(getActivity(), param, null);
	}

	/**
	 * Joins meta's url and optional query. It returns an empty string when meta is null or empty,
	 * the url key is missing, or its value is null according to NXStringUtil.isNull.
	 */
	private String makeWebUrlFromMeta(Map meta) {
		StringBuilder stringBuilder = new StringBuilder();

		if (meta == null || meta.isEmpty())
			return "";

		if (!meta.containsKey("url"))
			return "";

		String url = meta.get("url").toString();
		if(NXStringUtil.isNull(url))
			return "";
		stringBuilder.append(url);

		if (!meta.containsKey("query"))
			return stringBuilder.toString();


		String query = meta.get("query").toString();
		if(NXStringUtil.isNull(query))
			return stringBuilder.toString();

		// A "?" is added only when neither side has one. For example, url "a/b" with query "x=1"
		// gives "a/b?x=1", and url "a/b?" with the same query also gives "a/b?x=1".
		if (!url.endsWith("?") && !query.startsWith("?")) {
			stringBuilder.append("?");
		}

		stringBuilder.append(query);

		return stringBuilder.toString();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Swaps in a freshly built view, which re-parses the arguments and re-attaches the
			// listeners.
			dialog.setContentView(createView());
		}
	}

	/**
	 * Callbacks read the field when they fire, so a listener set after an action has started still
	 * receives its result.
	 */
	public void setPlateListener(NXPPlateViewActionListener plateListener) {
		this.plateListener = plateListener;
	}

	/**
	 * The log sends the text from convertLogActonTypeToString, not these numbers.
	 */
	public enum LogActionType {
		BASEPLATEOPENED(0),
		BASEPLATECLOSED(1),
		RECIPE(2);

		private int value;
		LogActionType(int value) {
			this.value = value;
		}

		public int getValue(){
			return this.value;
		}
	}

	private String contentSessionId;

	/**
	 * Only the opened action makes a new id: the user id, if any, followed by the current
	 * milliseconds, hashed with SHA-512. Other actions return the stored id.
	 */
	private String getContentSessionId(LogActionType logActionType) {
		if (logActionType == LogActionType.BASEPLATEOPENED) {
			String userId = NXToySessionManager.getInstance().getSession().getUserId();
			String time = Long.toString(System.currentTimeMillis());
			contentSessionId = (!NXStringUtil.isNullOrEmpty(userId)) ?
					userId + time : time;
			contentSessionId = NXCrypto.sha512(contentSessionId.getBytes());
		}

		return contentSessionId;
	}

	/**
	 * Queues the map's toString form, so the field order follows HashMap iteration. Group and
	 * title appear only when the plate parsed, and recipe and recipename appear only for item
	 * taps.
	 */
	private void sendBaseplateNXLog(LogActionType logActionType, NXToyPlateInfo baseplateInfo) {
		Map<String, String> valueMap = new HashMap<String, String>();

		valueMap.put("contentsessionid", getContentSessionId(logActionType));
		if (plateInfo != null) {
			valueMap.put("group", Integer.toString(plateInfo.group));
			valueMap.put("title", plateInfo.title);
		}

		if (baseplateInfo != null) {
			valueMap.put("recipe", baseplateInfo.code);
			valueMap.put("recipename", baseplateInfo.title);
		}

		valueMap.put("action", convertLogActonTypeToString(logActionType));
		NXLog.getInstance().enqueueLog(NXLOG_BASEPLATE, valueMap.toString());
	}

	private String convertLogActonTypeToString(LogActionType logActonType) {
		switch (logActonType) {
		case BASEPLATEOPENED:
			return "baseplateopened";
		case BASEPLATECLOSED:
			return "baseplateclosed";
		case RECIPE:
			return "recipe";
		default:
			return null;
		}
	}
}
