/*
 * Routes game-service requests (sign-in, achievements, leaderboards, scores, player stats) to the
 * Google game provider that NXPProviderManager returns, looking it up afresh on every call instead
 * of keeping it. Each method first checks the provider: connect, disconnect and logout only need
 * it to exist, while the rest also need isConnected() to be true. A failed check goes straight to
 * the listener as an NXToyResult carrying that method's request tag. Otherwise the provider's
 * callback (errorCode, errorDetail, Bundle) is turned into an NXToyResult with the same tag, load
 * methods decode JSON strings from the Bundle into typed results, and the listener-less variants
 * only log when the check fails.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Holds no state of its own; every method reads the provider from NXPProviderManager at call time,
 * so a provider replaced or reconnected elsewhere is picked up on the next call.
 */
public class NXPGameCenterManager {

    // Holder class so the shared instance is created on first use
    private static class Singleton {
        /**
         * Class initialization runs this once, when getInstance first touches Singleton, and the
         * JVM's class-initialization lock makes concurrent first callers all receive the same
         * instance without explicit locking.
         */
        private static final NXPGameCenterManager instance = new NXPGameCenterManager();
    }
    public static NXPGameCenterManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Shared gate for the achievement, leaderboard, score and stats calls: a missing provider and
     * a present but disconnected one are treated alike, so the listener-based callers report
     * GOOGLE_NOT_CONNECTED for both.
     */
    private boolean isNotConnected(NPGoogleGame npGoogleGame) {
        return npGoogleGame == null || !npGoogleGame.isConnected();
    }

    /**
     * Same test as isNotConnected, inverted, but it also logs the provider and the outcome; a null
     * provider yields false.
     */
    public boolean isConnected(){
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        boolean isEnabledGamePlatform = false;
        if (npGoogleGame != null) {
            isEnabledGamePlatform = npGoogleGame.isConnected();
        }
        ToyLog.d("NPGoogleGame:" + npGoogleGame + ", isEnabledGamePlatform " + isEnabledGamePlatform);
        return isEnabledGamePlatform;
    }

    /**
     * A missing provider is reported at once on the calling thread with the fixed code 90200 and
     * an empty detail; otherwise the login result arrives later through the provider callback,
     * with errorDetail used as both errorText and errorDetail.
     */
    public void connect(@NonNull final Activity activity, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        
        if (npGoogleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        90200,
                        "Google play game service is not supported.",
                        "",
                        NXToyRequestTag.ConnectGamePlatform.getValue()
                ));
            }
            return;
        }
        
        // runOnUiThread runs the login inline when already on the main thread and posts it
        // otherwise, so connect can return before login has started; the listener fires from the
        // provider's callback, not from here.
        activity.runOnUiThread(() -> npGoogleGame.login(activity, (errorCode, errorDetail, result) -> {
            ToyLog.d("errorCode: " + errorCode + ", errorDetail:" + errorDetail);

            if (listener != null) {
                listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ConnectGamePlatform.getValue()));
            }
        }));
    }
    
    /**
     * Follows connect's pattern and error code but takes no Activity and calls the provider
     * directly on the caller's thread, without moving to the UI thread.
     */
    @Deprecated
    public void disconnect(@Nullable final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (npGoogleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        90200,
                        "Google play game service is not supported.",
                        "",
                        NXToyRequestTag.DisconnectGamePlatform.getValue()
                ));
            }
            return;
        }

        npGoogleGame.disconnect((errorCode, errorDetail, result) -> {
                    ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
                    if (listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.DisconnectGamePlatform.getValue()));
                    }
                });
    }
    
    /**
     * Same shape as disconnect but hands the Activity to the provider; the result is tagged
     * LogoutGamePlatform so the listener can tell it apart from a disconnect.
     */
    @Deprecated
    public void logout(@NonNull Activity activity, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (npGoogleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        90200,
                        "Google play game service is not supported.",
                        "",
                        NXToyRequestTag.LogoutGamePlatform.getValue()
                ));
            }
            return;
        }
        
        npGoogleGame.logout(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle result) {
                ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
                if (listener != null) {
                    NXToyResult resultData = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.LogoutGamePlatform.getValue());
                    listener.onResult(resultData);
                }
            }
        });
    }

    /**
     * Unlike connect, this needs an active connection, not just a provider. All three screen
     * methods share the GameServiceScreen tag, so a listener serving several of them cannot tell
     * from the tag which screen answered.
     */
    public void showAchievement(@NonNull Activity activity, final NPListener listener) {
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(provider)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(),
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.GameServiceScreen.getValue()
                ));
            }
            return;
        }

        provider.showAchievement(activity, (errorCode, errorDetail, result) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
            }
        });
    }

    public void showAllLeaderBoard(@NonNull Activity activity, final NPListener listener) {
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(provider)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(),
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.GameServiceScreen.getValue()
                ));
            }
            return;
        }

        provider.showAllLeaderBoard(activity, (errorCode, errorDetail, result) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
            }
        });

    }

    /**
     * leaderboardID is passed to the provider without any check here; whatever the provider does
     * with an unknown ID comes back through the callback.
     */
    public void showLeaderBoard(@NonNull Activity activity, String leaderboardID, final NPListener listener) {
        NPGoogleGame provider = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(provider)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(),
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.GameServiceScreen.getValue()
                ));
            }
            return;
        }

        provider.showLeaderBoard(activity, leaderboardID, (errorCode, errorDetail, result) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
            }
        });
    }

    /**
     * Fire-and-forget: with no listener, a missing connection only produces a debug log and the
     * increment is not sent, and the provider's outcome is never surfaced. Use
     * incrementAchievementImmediate when the caller needs a result.
     */
    public void incrementAchievement(Activity activity, String achievementID, int increment) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(npGoogleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        npGoogleGame.incrementAchievement(activity, achievementID, increment);
    }

    /**
     * Listener form of incrementAchievement; value is passed through as is, and both the
     * not-connected result and the provider's result carry the IncrementAchievementImmediate tag.
     */
    public void incrementAchievementImmediate(Activity activity, String achievementID, int value, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(),
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.IncrementAchievementImmediate.getValue()
                ));
            }
            return;
        }

        npGoogleGame.incrementAchievementImmediate(activity, achievementID, value, (errorCode, errorDetail, result) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.IncrementAchievementImmediate.getValue()));
            }
        });
    }

    /**
     * As with incrementAchievement, the not-connected case is only logged, so the caller cannot
     * learn whether the unlock was sent.
     */
    public void unlockAchievement(@NonNull Activity activity, String achievementID) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(npGoogleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        npGoogleGame.unlockAchievement(activity, achievementID);
    }

    public void unlockAchievementImmediate(@NonNull Activity activity, String achievementID, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(),
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.UnlockAchievementImmediate.getValue()
                ));
            }
            return;
        }

        npGoogleGame.unlockAchievementImmediate(activity, achievementID,  (errorCode, errorDetail, result) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.UnlockAchievementImmediate.getValue()));
            }
        });
    }

    /**
     * The result handed to the listener is an NXToyAchievementsResult in both the not-connected
     * and the provider-callback paths, so a listener may cast it after checking errorCode.
     * forceReload is only forwarded to the provider.
     */
    public void loadAchievementData(final Activity activity, boolean forceReload, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                NXToyResult result =  new NXToyAchievementsResult();
                result.errorCode = NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode();
                result.errorText = "Not connected to google play game service.";
                result.errorDetail = "";
                result.requestTag = NXToyRequestTag.LoadAchievementData.getValue();

                listener.onResult(result);
            }
            return;
        }

        npGoogleGame.loadAchievementData(activity, forceReload, (errorCode, errorDetail, result) -> {
            NXToyAchievementsResult npAchievementsResult = new NXToyAchievementsResult();
            npAchievementsResult.requestTag = NXToyRequestTag.LoadAchievementData.getValue();

            // On success the achievement list comes from the Bundle's KEY_ACH_LIST string and is
            // parsed into ResultSet; errorCode, errorText and errorDetail are not assigned here,
            // so they keep whatever NXToyAchievementsResult sets by default.
            if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                String jsonStr = result.getString("KEY_ACH_LIST");

                npAchievementsResult.result = NXJsonUtil.fromObject(jsonStr, NXToyAchievementsResult.ResultSet.class);
            } else {

                // On failure the provider's code is replaced by GOOGLE_GAME_LOAD_ACHEIVE_FAIL and
                // the text comes from the localized string resource, while the provider's own
                // detail is kept in errorDetail; the application context, not the Activity, is
                // used for the locale lookup.
                Context context = activity.getApplicationContext();
                npAchievementsResult.errorCode = NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode();
                npAchievementsResult.errorText = NXToyLocaleManager.getInstance(context).getStringEx(R.string.npres_load_achievement_data_fail, "");
                npAchievementsResult.errorDetail = errorDetail;
            }

            if (listener != null) {
                listener.onResult(npAchievementsResult);
            }
        });
    }

    /**
     * Listener-less score submit: scoreValue is a long and goes to the provider unchanged;
     * not-connected calls are only logged.
     */
    public void submitScore(Activity activity, String leaderBoardID, long scoreValue) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        if (isNotConnected(npGoogleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        npGoogleGame.submitScore(activity, leaderBoardID, scoreValue);
    }

    /**
     * Reports through the listener with the SubmitScoreImmediate tag in both the not-connected and
     * the provider-result cases.
     */
    public void submitScoreImmediate(Activity activity, String leaderboardID, long scoreValue, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(),
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.SubmitScoreImmediate.getValue()
                ));
            }
            return;
        }
        
        npGoogleGame.submitScoreImmediate(activity, leaderboardID, scoreValue, (errorCode, errorDetail, result) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SubmitScoreImmediate.getValue()));
            }
        });
    }

    /**
     * span and leaderboardCollection are plain ints forwarded untouched to the provider; this
     * method does not check their range. The listener receives an NXToyLeaderboardScoreResult when
     * not connected or on success, but a plain NXToyResult when the provider reports an error, so
     * a cast is only valid after checking errorCode.
     */
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardID, int span, int leaderboardCollection, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                NXToyResult result =  new NXToyLeaderboardScoreResult();
                result.errorCode = NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode();
                result.errorText = "Not connected to google play game service.";
                result.errorDetail = "";
                result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                listener.onResult(result);
            }

            return;
        }
        
        npGoogleGame.loadCurrentPlayerLeaderboardScore(activity, leaderboardID, span, leaderboardCollection, (errorCode, detailError, result) -> {
            // With no listener the callback returns before reading the Bundle, so no parsing or
            // logging happens.
            if (listener == null) {
                return;
            }
            if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                
                NXToyLeaderboardScoreResult data = new NXToyLeaderboardScoreResult();
                data.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                // The score arrives as a JSON string under KEY_PLAYER_SCORE; if
                // NXStringUtil.isNotNull rejects it, data.result stays at its default and the call
                // still reports the success code.
                String jsonItem = result.getString("KEY_PLAYER_SCORE");
                ToyLog.d("score json:" + jsonItem);
                if (NXStringUtil.isNotNull(jsonItem)) {
                    data.result = NXJsonUtil.fromObject(jsonItem, NXToyLeaderboardScoreResult.ResultSet.class);
                }

                data.errorCode = errorCode;
                data.errorText = detailError;
                data.errorDetail = detailError;

                listener.onResult(data);

            } else {
                // The failure path builds a plain NXToyResult rather than the leaderboard type,
                // with the provider's detail copied into both text fields.
                NXToyResult data = new NXToyResult();
                data.errorCode = errorCode;
                data.errorText = detailError;
                data.errorDetail = detailError;
                data.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();

                listener.onResult(data);
            }
        });
    }
    
    /**
     * Listener-less counterpart of setStepsAchievementImmediate; not-connected calls are only
     * logged.
     */
    public void setStepsAchievement(Activity activity, String achievementID, int steps) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }

        npGoogleGame.setStepsAchievement(activity, achievementID, steps);
    }

    /**
     * steps is forwarded unchanged; both results carry the SetStepsAchievementImmediate tag.
     */
    public void setStepsAchievementImmediate(Activity activity, String achievementID, int steps, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(
                        NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(),
                        "Not connected to google play game service.",
                        "",
                        NXToyRequestTag.SetStepsAchievementImmediate.getValue()
                ));
            }
            return;
        }
        
        npGoogleGame.setStepsAchievementImmediate(activity, achievementID, steps, (error, detailError, result) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(error, detailError, detailError, NXToyRequestTag.SetStepsAchievementImmediate.getValue()));
            }
        });
    }

    /**
     * Needs no Activity. The not-connected and success results are NXToyGooglePlayerStatsResult,
     * while provider errors come back as a plain NXToyResult.
     */
    public void getPlayerStats(boolean forceReload, final NPListener listener) {
        NPGoogleGame npGoogleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(npGoogleGame)) {
            if (listener != null) {
                NXToyResult result = new NXToyGooglePlayerStatsResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), "Not connected to google play game service.", "");
                result.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                listener.onResult(result);
            }
            return;
        }
        npGoogleGame.getPlayerStats(forceReload, (errorCode, errorDetail, data) -> {
            if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                NXToyGooglePlayerStatsResult httpResult = new NXToyGooglePlayerStatsResult(errorCode, errorDetail, errorDetail);
                httpResult.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                String jsonData = data.getString("KEY_PLAYER_STATS");
                ToyLog.d("playerStats json:" + jsonData);
                // googlePlayerStats is set only when the KEY_PLAYER_STATS string passes
                // NXStringUtil.isNotNull; the write goes through httpResult.result, so it depends
                // on the three-argument constructor having created that object.
                if (NXStringUtil.isNotNull(jsonData)) {
                    httpResult.result.googlePlayerStats = NXJsonUtil.fromObject(jsonData, NXToyGooglePlayerStats.class);
                }
                
                if (listener != null) {
                    listener.onResult(httpResult);
                }
            } else {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GetPlayerStats.getValue()));
                }
            }
        });
    }
}
