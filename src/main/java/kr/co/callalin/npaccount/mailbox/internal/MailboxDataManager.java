/*
 * Fetches mailbox mail pages and mailbox setting info through the request postman and turns each
 * server response into a result for the caller's listener. queryMailbox asks for a first page, and
 * handleMailsResponse converts the mail JSON into NXToyMail objects. It also base64-encodes the
 * returned lastKeys cursor, records it in the query info and stores that query info in
 * queryInfoArray under its mailbox type. queryNextMailbox accepts only a cursor produced this way:
 * it finds the owning query info, decodes the cursor back to JSON and requests the next page with
 * the same type, page size and sort. Both flows pass server error codes through
 * convertServerErrorCode before dispatching.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxType;
import kr.co.callalin.npaccount.mailbox.NXPNoteMailboxType;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.request.NXPMailboxSettingRequest;
import kr.co.callalin.npaccount.mailbox.request.NXPMailsRequest;
import kr.co.callalin.npaccount.mailbox.result.NXToyMail;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxAccountSettingInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxCharacterSettingInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxNoteSettingInfo;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;
import kr.co.callalin.npaccount.mailbox.result.internal.MailboxMailsResponseResult;
import kr.co.callalin.npaccount.mailbox.result.internal.MailboxSettingResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MailboxDataManager {

    /**
     * Holds at most one query info per mailbox type ordinal. An entry is written only when a page
     * response carries a non-empty cursor, and a later response for the same type replaces it.
     */
    private volatile SparseArray<MailboxQueryInfo> queryInfoArray = new SparseArray<>();

    public void queryMailbox(final int serviceID, final long npsn, @NonNull final String npToken, @Nullable final String characterId, final MailboxQueryInfo queryInfo, final NXPMailboxListener listener) {
        final String mailboxType = queryInfo.mailboxType.name();
        final int pageSize = queryInfo.pageSize;
        final String sortType = queryInfo.sortType.name();

        // A null lastKeys argument marks this as a first-page request.
        NXPMailsRequest request = new NXPMailsRequest(serviceID, npsn, npToken, mailboxType, characterId, pageSize, null, sortType);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult requestResult) {
                handleMailsResponse(queryInfo, requestResult, listener);
            }
        });
    }

    public void queryNextMailbox(final int serviceID, final long npsn, @NonNull final String npToken, @Nullable final String characterId, final String lastKeys, final NXPMailboxListener listener) {
        // handleMailsResponse hands out "" as the cursor when the server returns none, so an empty
        // cursor means the list is exhausted and no request is sent.
        if (NXStringUtil.isNullOrEmpty(lastKeys)) {
            MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NO_MORE_MAIL_LIST.getCode(), "there are no more mails", "there are no more mails"));
            return;
        }

        // The lookup succeeds only for a cursor recorded by an earlier response. If a new
        // queryMailbox for the same type has since stored its own query info, cursors from the
        // older query are no longer found and MAILBOX_NOT_FOUND_QUERY_INFO is reported.
        final MailboxQueryInfo queryInfo = findMailboxQueryInfoFromLastKeys(lastKeys);
        ToyLog.d("queryInfo : " + queryInfo);

        if (queryInfo == null) {
            MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_FOUND_QUERY_INFO.getCode(), "can not find information linked to lastKeys", "can not find information linked to lastKeys"));
            return;
        }

        final String mailboxType = queryInfo.mailboxType.name();
        final int pageSize = queryInfo.pageSize;
        final String sortType = queryInfo.sortType.name();

        // This undoes the NO_WRAP base64 encoding applied in handleMailsResponse, giving back the
        // server's original cursor JSON text.
        final String decodeLastKeys = NXStringUtil.base64DecodeStr(lastKeys, Base64.NO_WRAP);
        JSONObject lastKeysJson;
        try {
            // Text that is not valid JSON is reported as MAILBOX_INVALID_PARAMETER instead of
            // being sent to the server.
            lastKeysJson = new JSONObject(decodeLastKeys);
        } catch (JSONException e) {
            ToyLog.e("In queryNextMailbox, jsonException:" + e);
            MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_INVALID_PARAMETER.getCode(), "parameter is invalid", "parameter is invalid"));
            return;
        }
        NXPMailsRequest request = new NXPMailsRequest(serviceID, npsn, npToken, mailboxType, characterId, pageSize, lastKeysJson, sortType);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult requestResult) {
                handleMailsResponse(queryInfo, requestResult, listener);
            }
        });
    }

    // Server error codes 1, 4 and 8 are shifted into the mailbox server error range
    private int convertServerErrorCode(int serverErrorCode) {
        // For example, server code 4 becomes the MAILBOX_SERVER_NOT_AVAILABLE code plus 4. Every
        // other code, including the success code, passes through unchanged.
        if (serverErrorCode == 1 || serverErrorCode == 4 || serverErrorCode == 8) {
            return serverErrorCode + NXToyErrorCode.MAILBOX_SERVER_NOT_AVAILABLE.getCode();
        }

        return serverErrorCode;
    }

    private void handleMailsResponse(MailboxQueryInfo queryInfo, NXToyResult requestResult, NXPMailboxListener listener) {
        // This cast assumes the postman answers an NXPMailsRequest with a
        // MailboxMailsResponseResult; any other result type throws ClassCastException.
        MailboxMailsResponseResult requestMailsResult = ((MailboxMailsResponseResult)requestResult);
        // The converted code is written back onto the same object that requestResult refers to, so
        // the check below sees the converted value.
        requestMailsResult.errorCode = convertServerErrorCode(requestMailsResult.errorCode);

        if(requestResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            MailboxResultDispatchUtil.dispatchResult(listener, new NXToyMailboxResult(requestMailsResult.errorCode, requestMailsResult.errorText, requestMailsResult.errorDetail));
            return;
        }

        List<NXToyMail> mailList = new ArrayList<>();
        for (JSONObject mailJson : requestMailsResult.mails) {
            mailList.add(new NXToyMail(mailJson));
        }
        JSONObject lastKeysJSONObject = requestMailsResult.lastKeys;
        String lastKeys = "";
        // A missing or empty cursor leaves lastKeys as "" and stores nothing, so the caller's next
        // queryNextMailbox gets MAILBOX_NO_MORE_MAIL_LIST.
        if(lastKeysJSONObject != null && lastKeysJSONObject.length() > 0) {
            lastKeys = NXStringUtil.base64EncodeStr(lastKeysJSONObject.toString(), Base64.NO_WRAP);
            // The set collects every cursor issued for this query, so any earlier page's cursor
            // can still be resolved later.
            queryInfo.addLastKeys(lastKeys);
            queryInfoArray.put(queryInfo.mailboxType.ordinal(), queryInfo);
        }


        NXToyMailboxResult result = new NXToyMailboxResult();
        result.result.mails = mailList;
        result.result.lastKeys = lastKeys;
        MailboxResultDispatchUtil.dispatchResult(listener, result);
    }

    private MailboxQueryInfo findMailboxQueryInfoFromLastKeys(@NonNull String lastKeys) {

        // Scans at most one entry per mailbox type and returns the first query info whose cursor
        // set contains the exact string.
        for(int i = 0; i < queryInfoArray.size(); i++) {
            int key = queryInfoArray.keyAt(i);
            MailboxQueryInfo queryInfo = queryInfoArray.get(key);
            if(queryInfo != null && queryInfo.containsLastKeys(lastKeys)) {
                return queryInfo;
            }
        }
        return null;
    }

    public void getMailboxSettingInfo(@NonNull final String npToken, final NXPMailboxSettingListener listener) {
        NXPMailboxSettingRequest request = new NXPMailboxSettingRequest(npToken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult requestResult) {
                MailboxSettingResponseResult mailboxSettingResponseResult = (MailboxSettingResponseResult) requestResult;
                // Error codes go through the same remapping as mail responses.
                mailboxSettingResponseResult.errorCode = convertServerErrorCode(mailboxSettingResponseResult.errorCode);

                if(requestResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyMailboxSettingResult result
                            = new NXToyMailboxSettingResult(mailboxSettingResponseResult.errorCode,
                            mailboxSettingResponseResult.errorText, mailboxSettingResponseResult.errorDetail);
                    MailboxResultDispatchUtil.dispatchResult(listener, result);
                    return;
                }

                NXToyMailboxSettingResult settingInfoResult = new NXToyMailboxSettingResult();
                settingInfoResult.result.iconUrl = mailboxSettingResponseResult.iconUrl;
                JSONObject mailboxNameObject = mailboxSettingResponseResult.mailboxName;
                // Each mailbox's setting info is filled in only when its use flag is set;
                // otherwise that field stays at the default of the new result. Display names come
                // from mailboxName keyed by the mailbox type name, and optString yields "" for a
                // missing key.
                if (mailboxSettingResponseResult.useAccountMail) {
                    String name = mailboxNameObject.optString(NXPMailboxType.ACCOUNT.name());
                    settingInfoResult.result.account = new NXToyMailboxAccountSettingInfo(name);
                }

                if (mailboxSettingResponseResult.useCharacterMail) {
                    String name = mailboxNameObject.optString(NXPMailboxType.CHARACTER.name());
                    settingInfoResult.result.character = new NXToyMailboxCharacterSettingInfo(name);
                }

                if (mailboxSettingResponseResult.useNoteMail) {
                    String name = mailboxNameObject.optString(NXPMailboxType.NOTE.name());
                    // The note mailbox is either account-scoped or character-scoped, depending on
                    // useAccountNoteMail.
                    if (mailboxSettingResponseResult.useAccountNoteMail) {
                        settingInfoResult.result.note = new NXToyMailboxNoteSettingInfo(name, NXPNoteMailboxType.ACCOUNT);
                    } else {
                        settingInfoResult.result.note = new NXToyMailboxNoteSettingInfo(name, NXPNoteMailboxType.CHARACTER);
                    }
                }
                MailboxResultDispatchUtil.dispatchResult(listener, settingInfoResult);
            }
        });
    }

}
