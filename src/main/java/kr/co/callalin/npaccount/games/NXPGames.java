/*
 * Offers the calls that read, write and delete game meta info, plus one that sets the game server
 * code. Each meta-info call first runs validateAuthStatus, which checks synchronously that the
 * session has a user id; on failure the listener gets a result with the auth error and the
 * operation's request tag, and nothing is sent. On success a request is built, three of them using
 * the guid passed back in a Bundle, and posted through NXToyRequestPostman. Its completion
 * callback stamps the operation's tag on the result before handing it on. With a null listener the
 * request still goes out, but its result is dropped.
 */
package kr.co.callalin.npaccount.games;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.games.Games;

import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.games.request.NXPCreateMetaInfoRequest;
import kr.co.callalin.npaccount.games.request.NXPDeleteMetaInfoRequest;
import kr.co.callalin.npaccount.games.request.NXPGetMetaInfoListByNpsnsRequest;
import kr.co.callalin.npaccount.games.request.NXPGetMetaInfoRequest;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Reached only through getInstance; the private constructor blocks other instances.
 */
public class NXPGames {
    /**
     * Bundle key under which validateAuthStatus passes the session's user id to its listener.
     */
    private static final String KEY_GUID = "guid";
    private NXPGames() {}
    /**
     * Holder class: the instance is created by class initialization when getInstance first touches
     * Singleton.
     */
    private static class Singleton {
        private static final NXPGames instance = new NXPGames();
    }

    public static NXPGames getInstance() {
        return NXPGames.Singleton.instance;
    }

    /**
     * Reports through the listener on the calling thread, before returning. The outcome is either
     * TOYSERVER_AUTH_NOT_VALID with a localized message and a null Bundle, or SUCCESS with an
     * empty message and a Bundle holding the guid.
     */
    private void validateAuthStatus(Context context, NPAuthListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context.getApplicationContext());
        String guid = NXToySessionManager.getInstance().getSession().getUserId();
        // Both null and empty user ids count as not logged in.
        if (NXStringUtil.isNullOrEmpty(guid)) {
            listener.onResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), localeManager.getString(R.string.npres_get_userinfo_fail), null);
            return;
        }
        Bundle result = new Bundle();
        result.putString(KEY_GUID, guid);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", result);
    }

    /**
     * Deletes the meta info for one world and character of the logged-in user; the listener gets a
     * plain NXToyResult.
     */
    public void deleteMetaInfo(Context context, String worldId, String characterId, final NPListener listener) {
        validateAuthStatus(context, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle data) {
                // Only the success path reads data, because the failure path passes a null Bundle.
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        // The message fills both the message and the error details, and the tag
                        // names the operation.
                        listener.onResult(new NXToyResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.DeleteGameMetaInfo.getValue()));
                    }
                    return;
                }
                // The guid comes from the Bundle instead of a second session read, so it is the id
                // that was just checked.
                String guid = data.getString(KEY_GUID);
                NXPDeleteMetaInfoRequest request = new NXPDeleteMetaInfoRequest(guid, worldId, characterId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            // Overwriting requestTag means every result reaching the listener,
                            // success or failure, names DeleteGameMetaInfo.
                            result.requestTag = NXToyRequestTag.DeleteGameMetaInfo.getValue();
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches meta info for one world and character of the logged-in user; errors before sending
     * and server results both arrive as NXPGameMetaInfoResult tagged GetGameMetaInfo.
     */
    public void getMetaInfo(Context context, String worldId, String characterId, final NXPGameMetaInfoListener listener) {
        validateAuthStatus(context, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle data) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPGameMetaInfoResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.GetGameMetaInfo.getValue()));
                    }
                    return;
                }
                String guid = data.getString(KEY_GUID);
                NXPGetMetaInfoRequest request = new NXPGetMetaInfoRequest(guid, worldId, characterId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            // The cast throws ClassCastException if the completed result is not an
                            // NXPGameMetaInfoResult.
                            final NXPGameMetaInfoResult nxpGameMetaInfoResult = (NXPGameMetaInfoResult)result;
                            nxpGameMetaInfoResult.requestTag = NXToyRequestTag.GetGameMetaInfo.getValue();
                            listener.onResult(nxpGameMetaInfoResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Validation only checks that a session user exists; the guid is not used, and the request
     * carries just the given npsns.
     */
    public void getMetaInfoListByNpsns(Context context, List<String> npsns, final NXPGameMetaInfoListListener listener) {
        validateAuthStatus(context, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle data) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPGameMetaInfoListResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.GetGameMetaInfoListByNpsns.getValue()));
                    }
                    return;
                }
                NXPGetMetaInfoListByNpsnsRequest request = new NXPGetMetaInfoListByNpsnsRequest(npsns);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            // Same cast rule as in getMetaInfo, here with
                            // NXPGameMetaInfoListResult.
                            final NXPGameMetaInfoListResult nxpGameMetaInfoResult = (NXPGameMetaInfoListResult)result;
                            nxpGameMetaInfoResult.requestTag = NXToyRequestTag.GetGameMetaInfoListByNpsns.getValue();
                            listener.onResult(nxpGameMetaInfoResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Passes the code straight to Games without checking it, and needs no auth.
     */
    public void setGameServerCode(String gsc) {
        Games.getInstance().setGameServerCode(gsc);
    }

    /**
     * Builds a create request from the guid, world, character and meta map; on completion the
     * result is tagged SetGameMetaInfo.
     */
    public void setMetaInfo(Context context, String worldId, String characterId, Map<String, String> meta, final NXPGameMetaInfoListener listener) {
        validateAuthStatus(context, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle data) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPGameMetaInfoResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.SetGameMetaInfo.getValue()));
                    }
                    return;
                }
                String guid = data.getString(KEY_GUID);
                NXPCreateMetaInfoRequest request = new NXPCreateMetaInfoRequest(guid, worldId, characterId, meta);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            final NXPGameMetaInfoResult nxpGameMetaInfoResult = (NXPGameMetaInfoResult)result;
                            nxpGameMetaInfoResult.requestTag = NXToyRequestTag.SetGameMetaInfo.getValue();
                            listener.onResult(nxpGameMetaInfoResult);
                        }
                    }
                });
            }
        });
    }
}
