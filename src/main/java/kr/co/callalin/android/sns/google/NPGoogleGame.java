/*
 * Wraps Google Play Games Services as a sign-in plugin and gives callers player info, player
 * stats, leaderboards and achievements through NPAuthListener callbacks. The connection state is
 * only the cached player id and name in gcidOnTask and nameOnTask. These are filled later, either
 * by the silent check started in the constructor or by login, and isConnected reads nothing but
 * that cache. Most operations run the same guards in order (configured app id, cached connection,
 * running activity), then call a PlayGames client and turn the Task result into a result code plus
 * a Bundle of strings, often JSON built by NXJsonUtil. The leaderboard and achievement screens
 * report back through NPActivityResultManager, keyed by the same request code used to start them.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.stats.PlayerStats;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * One instance keeps a weak link to the activity it was created with, but most game calls use the
 * activity passed to them. Only the constructor, initializeGooglePlayGames, getUserInfo and
 * getPlayerStats go through the weak reference.
 */
public class NPGoogleGame extends NPAuthPlugin {
    // MARK: 공통
    public static final String SERVICE_NAME = "googlegame";
    /**
     * Messages handed to listeners beside the result code. The first is paired with code 90200
     * whenever the app id is blank, the third with an activity that is not running, and the last
     * with GOOGLE_NOT_CONNECTED.
     */
    public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";
    public static final String STR_GOOGLEGAME_ACTIVITY_INVALID = "Activity is invalid.";
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";

    /**
     * Result codes that the Games UI screens can return. resultOnActivityResultCallback maps each
     * one to an NXToyErrorCode, and the screen callbacks treat any result code at or above the
     * first one as an error.
     */
    public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;
    public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;
    public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;
    public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;
    public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;

    /**
     * Request codes for startActivityForResult. REQUEST_LEADERBOARD and REQUEST_ACHIEVEMENTS are
     * also the keys under which NPActivityResultManager stores callbacks, so starting a screen and
     * registering its callback must use the same value.
     */
    public static final int RC_SIGN_IN = 9011;
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;
    /**
     * SUCCESS is the code isConnect reports when a player id is cached.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";



    /**
     * Read once in the constructor. When it is blank, login and the game methods stop at their
     * first check: they report 90200 with STR_GOOGLEGAME_NOT_SUPPORTED, or return without work if
     * they take no listener.
     */
    private final String gplusAppID;

    /**
     * Held weakly so the plugin does not keep the activity alive, which means get() can return
     * null once the activity is collected. getUserInfo and getPlayerStats pass it through
     * NXActivityUtil.isNotRunningActivity before using it.
     */
    private final WeakReference<Activity> activityWeakReference;
    /**
     * Shared singleton. showLeaderBoard and showAchievement register callbacks on it by request
     * code, and the launched screen's result reaches the listener through it.
     */
    private final NPActivityResultManager onActivityResultManager;
    private static final String KEY_CONNECTION_RESULT = "connectionResult";

    private final NXToyLocaleManager localeManager;

    /**
     * Player id and display name from the last successful current-player lookup. A non-blank id is
     * the whole definition of being connected. Both values are written from Task callbacks on
     * completion, never synchronously within a call.
     */
    private String gcidOnTask;
    private String nameOnTask;

    /**
     * Uses the application context for the base class and the locale manager, starts SDK
     * initialization and the silent authentication check, then reads the app id. The check
     * finishes later, so right after construction isConnected can still be false for a player who
     * is already signed in.
     */
    public NPGoogleGame(Activity activity) {
        super(activity.getApplicationContext());
        this.activityWeakReference = new WeakReference<>(activity);
        this.onActivityResultManager = NPActivityResultManager.getInstance();
        this.localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        initializeGooglePlayGames();

        NXPApplicationConfigManager manager = NXPApplicationConfigManager.getInstance();
        this.gplusAppID = manager.getGoogleGameAppId();

        ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn, "NPGoogleGame(), gplusAppID:" + this.gplusAppID);
    }

    /**
     * True when the configured app id contains non-blank text. Login and the game methods check
     * this before anything else.
     */
    private boolean hasGplusAppID(){
        return NXStringUtil.isNotBlank(this.gplusAppID);
    }

    /**
     * PlayGamesSdk.initialize has to run before any PlayGames client is requested. When the
     * authentication check succeeds and reports authenticated, a second Task loads the current
     * player and caches its id and name. If either Task fails, the cache is left untouched with no
     * callback or log, so the plugin stays disconnected until login succeeds.
     */
    private void initializeGooglePlayGames() {
        PlayGamesSdk.initialize(this.activityWeakReference.get().getApplicationContext());
        // Restore the current player if already authenticated.
        PlayGames.getGamesSignInClient(this.activityWeakReference.get()).isAuthenticated()
                .addOnCompleteListener(task -> {
                    // isSuccessful is tested first because calling getResult on a failed Task
                    // throws instead of returning.
                    if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                        PlayGames.getPlayersClient(this.activityWeakReference.get()).getCurrentPlayer().addOnCompleteListener(taskGetCurrentPlayer -> {
                            if (taskGetCurrentPlayer.isSuccessful()) {
                                gcidOnTask = taskGetCurrentPlayer.getResult().getPlayerId();
                                nameOnTask = taskGetCurrentPlayer.getResult().getDisplayName();
                            }
                        });
                    }
                });
    }

    /**
     * Wrapper that loadCurrentPlayerLeaderboardScore fills with one score before handing it to
     * NXJsonUtil.toJsonString.
     */
    public static class NPGPlusLeaderboardScoreResult{
        public NPGoogleGameLeaderboardScore score;
    }
    /**
     * Non-static inner class, so each instance also refers to its enclosing NPGoogleGame.
     * loadAchievementData fills it with the copied achievements before serializing it.
     */
    public class NPGPlusAchievementResult{
        public List<NPGoogleGameAchievement> achievements;
    }

    /**
     * Reports a failed Task to the listener with a null bundle. The message is the exception's own
     * message, or an empty string when the exception or its message is null; only a present
     * message is logged, together with the stack trace. Example: a Task failing with an exception
     * whose getMessage() is null yields onResult(errorCode, "", null) and no log line.
     */
    private void onExecutionError(int errorCode, Exception e, final NPAuthListener listener) {
        String errorMessage = "";
        if (e != null && e.getMessage() != null) {
            errorMessage = e.getMessage();
            ToyLog.e("on Execution Error : " + errorMessage + ", stackTrace : " + Arrays.toString(e.getStackTrace()));
        }
        if (listener != null) {
            listener.onResult(errorCode, errorMessage,  null);
        }
    }

    /**
     * Maps a Games UI result code to an NXToyResult holding an error code and a description; only
     * the five CODE_GOOGLEGAME_ constants have their own case. Example: 10004 gives the code of
     * GOOGLE_GAME_APP_MISCONFIGURED, while 10005 has no case and falls to the default, giving
     * 90202 with detail "unknown error. google error code:10005".
     */
    private NXToyResult resultOnActivityResultCallback(int resultCode){
        int errorCode = 0;
        String errorDetail = "";

        switch (resultCode) {
            case CODE_GOOGLEGAME_RECONNECT_REQUIRED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode();
                errorDetail = "The GoogleSignInClient is in an inconsistent state and must reconnect to the service to resolve the issue.";
                break;
            case CODE_GOOGLEGAME_SIGN_IN_FAILED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                errorDetail="The attempt to sign in to the Games service failed.";
                break;
            case CODE_GOOGLEGAME_LICENSE_FAILED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                errorDetail="the game is not licensed to the user.";
                break;
            case CODE_GOOGLEGAME_APP_MISCONFIGURED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                errorDetail="the game is not properly configured to access the Games service.";
                break;
            case CODE_GOOGLEGAME_NETWORK_FAILURE:
                errorCode = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                errorDetail="the server request resulted in a network error.";
                break;
            default:
                errorCode = 90202;
                errorDetail = "unknown error. google error code:" + resultCode;
                break;
        }

        NXToyResult result = new NXToyResult();
        result.errorCode = errorCode;
        result.errorDetail = errorDetail;

        return result;
    }

    /**
     * Answers from the cached player id alone and does not ask the Games service. Nothing happens
     * when listener is null.
     */
    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if(listener != null) {
            if(isConnected()){
                listener.onResult(SUCCESS, "", null);
            }else{
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
        }
    }

    /**
     * Tries the cached connection first and only then the interactive sign-in. On a cache hit the
     * listener gets the cached name and id with the message "success", and the service is not
     * contacted. Otherwise signIn runs, and only when it reports authenticated is the current
     * player loaded; the id and name are cached before the listener is called, so isConnected is
     * already true inside the success callback.
     */
    @Override
    public void login(final @NonNull Activity activity, final NPAuthListener listener) {
        if(!hasGplusAppID()){
            if(listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if(isConnected()) {
            if(listener != null) {
                ToyLog.d("googleGame isConnected : " + isConnected());
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PERSON_NAME", getName());
                bundle.putString("KEY_ID", getGcId());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", bundle);
            }
            return;
        }

        // Uses the activity argument, not the weak reference, for both the sign-in client and the
        // players client. These listeners are not scoped to an activity, so they still fire after
        // the activity stops.
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(taskGetCurrentPlayer -> {
                    // If the player lookup fails after a successful sign-in, the error is reported
                    // as GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION and the cached fields are not
                    // written.
                    if (!taskGetCurrentPlayer.isSuccessful()) {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), taskGetCurrentPlayer.getException(), listener);
                        return;
                    }
                    gcidOnTask = taskGetCurrentPlayer.getResult().getPlayerId();
                    nameOnTask = taskGetCurrentPlayer.getResult().getDisplayName();

                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ID", gcidOnTask);
                    bundle.putString("KEY_PERSON_NAME", nameOnTask);

                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                    }
                });
            } else {
                // Sign in failed not authenticated.
                if (listener != null) {
                    // Covers both a failed sign-in Task and a successful one whose result is not
                    // authenticated. Neither case passes on an error message or the exception.
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(), "", null);
                }
            }
        });
    }

    /**
     * Performs no sign-out. It only answers 90200 with a localized message, and the cached id and
     * name stay in place, so isConnected is unchanged afterwards; with a null listener it does
     * nothing at all.
     */
    @Override
    @Deprecated
    public void logout(Context context, final NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(90200,
                    localeManager.getString(R.string.npres_not_supported_since_gpg_v2),
                    null);
        }
    }

    /**
     * Gives the same answer as logout and likewise leaves the cached player in place.
     */
    @Deprecated
    public void disconnect(final NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(90200,
                    localeManager.getString(R.string.npres_not_supported_since_gpg_v2),
                    null);
        }
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Purely local: true once a player id has been cached by the constructor's check or by login.
     */
    @Override
    public boolean isConnected(){
        return !NXStringUtil.isNullOrBlank(this.gcidOnTask);
    }

    /**
     * Returns an empty string rather than null when not connected. When connected, the cached id
     * is non-blank by definition.
     */
    public String getGcId(){
        if(isConnected()){
            return this.gcidOnTask;
        }

        return "";
    }

    /**
     * Gated on the cached id rather than on the name, so when connected it returns the name
     * exactly as the last lookup cached it.
     */
    public String getName(){
        if(isConnected()){
            return this.nameOnTask;
        }

        return "";
    }

    /**
     * Friends are not offered through this plugin. A non-null listener always gets 90200 with
     * STR_GOOGLEGAME_NOT_SUPPORTED and false.
     */
    @Override
    public void getFriends(Context context, boolean refresh, NPAuthFriendsListener listener) {
        if(listener != null) {
            listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, false, null);
        }
    }

    /**
     * Answers at once with code 0 and a bundle holding the service name and the fixed text
     * GoogleGame_Token. Nothing is fetched from the Games service.
     */
    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        bundle.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");

        listener.onResult(0, "", bundle);
    }

    /**
     * Reports the LoginTypeGameCenter value of NXToyLoginType as this plugin's provider code.
     */
    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeGameCenter.getValue();
    }

    /**
     * Guards run in order: app id, then cached connection, then whether the activity behind the
     * weak reference is running, and each failure has its own code. The lookup listener is
     * registered with that activity, and the Task API drops activity-scoped listeners when the
     * activity stops, so a lookup that finishes later never reaches the listener.
     */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()){
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if(NXActivityUtil.isNotRunningActivity(this.activityWeakReference.get())) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GET_USERINFO_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // The same weak-reference activity supplies both the client and the listener's scope; the
        // guard just above has checked it.
        PlayGames.getPlayersClient(this.activityWeakReference.get()).getCurrentPlayer().addOnCompleteListener(this.activityWeakReference.get(), task -> {
            if (!task.isSuccessful()) {
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                return;
            }

            Player currentPlayer = task.getResult();
            Bundle playerBundle = new Bundle();
            // Id and name come from the cache, not from the fresh Player; only the picture URL is
            // read from the Player. A missing icon URI becomes an empty string.
            playerBundle.putString("KEY_ID", NXStringUtil.isNullOrBlank(getGcId()) ? "" : getGcId());
            playerBundle.putString("KEY_PERSON_NAME", getName());
            playerBundle.putString("KEY_PICTURE_URL", currentPlayer.getIconImageUri() == null ? "" : currentPlayer.getIconImageUri().toString());

            if (listener != null) {
                listener.onResult(0, "", playerBundle);
            }

            ToyLog.d("getUserInfo : " + playerBundle.getString("KEY_ID"));
        });
    }

    /**
     * Runs the same three guards as getUserInfo, using GOOGLE_PLAYER_STATS_FAIL when the activity
     * is not running. refresh is passed to loadPlayerStats as its force-reload flag, so false lets
     * the service answer from its cached stats.
     */
    public void getPlayerStats(final boolean refresh, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if(NXActivityUtil.isNotRunningActivity(this.activityWeakReference.get())) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getPlayerStatsClient(this.activityWeakReference.get()).loadPlayerStats(refresh)
                .addOnCompleteListener(this.activityWeakReference.get(), task -> {
                    if (!task.isSuccessful()) {
                        onExecutionError(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), task.getException(), listener);
                        return;
                    }

                    AnnotatedData<PlayerStats> statsData = task.getResult();
                    PlayerStats stats;
                    // A successful load can still carry no stats. That case reports
                    // GOOGLE_PLAYER_STATS_NULL rather than success.
                    if ((stats = statsData.get()) != null) {
                        ToyLog.d("player stats is not null");

                        // Copies the six stats values into NPGooglePlayerStats and sends them as a
                        // single JSON string under KEY_PLAYER_STATS, so callers parse JSON rather
                        // than read separate bundle fields.
                        NPGooglePlayerStats playerStats = new NPGooglePlayerStats();
                        playerStats.averageSessionLength = stats.getAverageSessionLength();
                        playerStats.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
                        playerStats.numberOfPurchases = stats.getNumberOfPurchases();
                        playerStats.numberOfSessions = stats.getNumberOfSessions();
                        playerStats.sessionPercentile = stats.getSessionPercentile();
                        playerStats.spendPercentile = stats.getSpendPercentile();

                        String playerStatsResultJson = NXJsonUtil.toJsonString(playerStats);

                        ToyLog.d("playerStatsResultJson : " +  playerStatsResultJson);
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_PLAYER_STATS", playerStatsResultJson);

                        if (listener != null) {
                            listener.onResult(0, "", bundle);
                        }
                    } else {
                        ToyLog.d("player stats is null");
                        if (listener != null) {
                            listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_NULL.getCode(), STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
                        }
                    }
                });
    }

    /**
     * Variant with no listener: each failed guard returns silently and nothing about the Games
     * call is reported, so the caller never learns whether the score was accepted.
     */
    public void submitScore(@NonNull Activity activity, String leaderboardId, long value) {
        ToyLog.d("leaderBoardID " + leaderboardId + " " + value);
        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            return;
        }

        if(NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, value);
    }

    /**
     * Listener version of submitScore. The listener gets 0 with no bundle only after the Games
     * service confirms the submission. A failed Task goes through onExecutionError with
     * GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL, the same code used when the activity is not
     * running.
     */
    public void submitScoreImmediate(@NonNull Activity activity, String leaderboardId, long value,
                                     final NPAuthListener listener) {
        ToyLog.d("leaderBoardID : " + leaderboardId + " " + value);
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if(NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(leaderboardId, value)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onResult(0, "", null);
                        }
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                    }
                });
    }

    /**
     * timeSpan and leaderboardCollection are passed through unchanged, so they must be the Games
     * API's own time-span and collection values. Every successful load reports code 0. When the
     * result carries no score, KEY_PLAYER_SCORE holds an empty string instead of JSON, so callers
     * must check for that before parsing.
     */
    public void loadCurrentPlayerLeaderboardScore(@NonNull Activity activity, String leaderboardId, int timeSpan,
                                                  int leaderboardCollection, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if(NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // The listener is scoped to the passed activity. A failed load reports through
        // onExecutionError, with the exception's message when it has one.
        PlayGames.getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, leaderboardCollection).addOnCompleteListener(activity, task -> {
            if (!task.isSuccessful()) {
                ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_FRIENDS_RESOLUTION_REQUIRED_EXCEPTION.getCode(), task.getException(), listener);
                return;
            }

            NPGPlusLeaderboardScoreResult npgPlusLeaderboardScoreResult = new NPGPlusLeaderboardScoreResult();

            AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData =  task.getResult();
            LeaderboardScore score;
            // Copies display and raw forms of rank and score, plus the holder's name, the tag and
            // the timestamp, into NPGoogleGameLeaderboardScore.
            if ((score = leaderboardScoreAnnotatedData.get()) != null){
                ToyLog.d("current score : " + score);
                NPGoogleGameLeaderboardScore npgPlusLeaderboardScore = new NPGoogleGameLeaderboardScore();
                npgPlusLeaderboardScore.displayRank = score.getDisplayRank();
                npgPlusLeaderboardScore.displayScore = score.getDisplayScore();
                npgPlusLeaderboardScore.rank = score.getRank();
                npgPlusLeaderboardScore.rawScore = score.getRawScore();
                npgPlusLeaderboardScore.scoreHolderDisplayName = score.getScoreHolderDisplayName();
                npgPlusLeaderboardScore.scoreTag = score.getScoreTag();
                npgPlusLeaderboardScore.timestampMillis = score.getTimestampMillis();

                // Each image URL is set only when the holder and that particular URI are both
                // present; otherwise the field keeps its default value in the JSON.
                Player scoreHolder;
                if ((scoreHolder = score.getScoreHolder()) != null){
                    if (scoreHolder.getHiResImageUri() != null) {
                        npgPlusLeaderboardScore.scoreHolderHiResImageUrl = scoreHolder.getHiResImageUri().toString();
                    }

                    if (scoreHolder.getIconImageUri() != null) {
                        npgPlusLeaderboardScore.scoreHolderIconImageUrl = scoreHolder.getIconImageUri().toString();
                    }
                }

                npgPlusLeaderboardScoreResult.score = npgPlusLeaderboardScore;
                // Serializes the wrapper that holds the score, not the score object on its own.
                String scoreResultJson = NXJsonUtil.toJsonString(npgPlusLeaderboardScoreResult);
                ToyLog.d("scoreResultJson : " + scoreResultJson);

                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAYER_SCORE", scoreResultJson);

                if (listener != null) {
                    listener.onResult(0, "", bundle);
                }
            } else {
                // An empty result is still reported as success, with an empty string in place of
                // the JSON.
                ToyLog.d("current score null");
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PLAYER_SCORE", "");

                if (listener != null) {
                    listener.onResult(0, "", bundle);
                }
            }
        });
    }

    /**
     * Passing an empty id sends showLeaderBoard down its all-leaderboards branch, and an inactive
     * activity then reports GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL.
     */
    public void showAllLeaderBoard(@NonNull Activity activity, NPAuthListener listener) {
        this.showLeaderBoard(activity, "", listener);
    }

    /**
     * Opens one leaderboard, or all of them when leaderboardId is null or blank. After the guards
     * it registers the result callback first and only then asks for the screen's Intent, so the
     * callback is in place before startActivityForResult can deliver a result.
     */
    public void showLeaderBoard(@NonNull final Activity activity, String leaderboardId, final NPAuthListener listener){
        ToyLog.d("leaderBoardID : " + leaderboardId);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        // The id decides which code an inactive activity reports: a specific id gives
        // GOOGLE_GAME_SHOW_LEADERBOARD_FAIL and a blank one gives
        // GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL.
        if(NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                if (!NXStringUtil.isNullOrBlank(leaderboardId)) {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                } else {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                }
            }
            return;
        }

        // Any result code from CODE_GOOGLEGAME_RECONNECT_REQUIRED upward is an error mapped by
        // resultOnActivityResultCallback, and anything below it counts as success. Example:
        // closing the screen with back gives RESULT_CANCELED, which is 0, so the listener gets 0;
        // a result of 10002 gives the code of GOOGLE_GAME_SIGN_IN_FAILED.
        onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, (int requestCode, int resultCode, Intent intent) -> {
            if(resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                // For reconnect-required, logout is called with no listener before the error is
                // reported; the cached player is not touched here.
                if(resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                    logout(activity, null);
                }

                if(listener != null) {
                    NXToyResult result = resultOnActivityResultCallback(resultCode);
                    listener.onResult(result.errorCode, result.errorDetail, null);
                }
            } else {
                if(listener != null) {
                    listener.onResult(0, "", null);
                }
            }
        });

        // Both branches start the screen with REQUEST_LEADERBOARD, so its result reaches the
        // callback registered above. If the Intent request fails,
        // GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION is reported instead.
        if (!NXStringUtil.isNullOrBlank(leaderboardId)) {
            PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId).addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    activity.startActivityForResult(task.getResult(), REQUEST_LEADERBOARD);
                } else {
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                }
            });
        } else {
            PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent().addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    activity.startActivityForResult(task.getResult(), REQUEST_LEADERBOARD);
                } else {
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                }
            });
        }

    }

    /**
     * Increment with no listener: it returns silently on any failed guard and reports nothing
     * about the Games call. incrementAchievementImmediate reports the outcome.
     */
    public void incrementAchievement(final @NonNull Activity activity, final String achievementID, final int amount){
        ToyLog.d("achievementID : " + achievementID);
        if ( !hasGplusAppID() ) {
            return;
        }

        if ( !isConnected() ) {
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        PlayGames.getAchievementsClient(activity).increment(achievementID, amount);
    }

    /**
     * Same guards, reported to the listener, with GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL
     * for an inactive activity. Success is reported as 0 with no bundle once the service confirms
     * the increment, and a failed Task reuses the same failure code.
     */
    public void incrementAchievementImmediate(final @NonNull Activity activity, final String achievementID, final int amount,
                                              final NPAuthListener listener){
        ToyLog.d("achievementID : " + achievementID);
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).incrementImmediate(achievementID, amount).addOnCompleteListener(activity, task -> {

            if (task.isSuccessful()) {
                if (listener != null) {
                    listener.onResult(0, "", null);
                }
            } else {
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
            }
        });
    }

    /**
     * isRefresh becomes the force-reload flag for load. On success the result is always a JSON
     * list under KEY_ACH_LIST, empty when the load carries no buffer, so success does not mean any
     * achievements exist.
     */
    public void loadAchievementData(final @NonNull Activity activity, final boolean isRefresh, final NPAuthListener listener){
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if(listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).load(isRefresh).addOnCompleteListener(activity, task -> {
            if (!task.isSuccessful()) {
                ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), task.getException(), listener);
                return;
            }

            AnnotatedData<AchievementBuffer> achievementsData = task.getResult();

            AchievementBuffer achievementBuffer;
            NPGPlusAchievementResult achievementResult = new NPGPlusAchievementResult();
            List<NPGoogleGameAchievement> achievements = new ArrayList<>();
            // Each Achievement is copied into an NPGoogleGameAchievement during iteration, because
            // objects read from a data buffer are only valid until the buffer is closed.
            if ((achievementBuffer = achievementsData.get()) != null) {
                for (Achievement achievement: achievementBuffer) {
                    NPGoogleGameAchievement npgAchievement = new NPGoogleGameAchievement();
                    npgAchievement.achievementID = achievement.getAchievementId();
                    npgAchievement.name = achievement.getName();
                    npgAchievement.type = achievement.getType();
                    npgAchievement.state = achievement.getState();

                    // Step counts are copied only for incremental achievements. For other types
                    // they keep their default values, so a consumer should check type before
                    // reading them.
                    if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                        npgAchievement.currentSteps = achievement.getCurrentSteps();
                        npgAchievement.totalSteps = achievement.getTotalSteps();
                    }

                    achievements.add(npgAchievement);
                }

                // Releases the buffer's data once every entry has been copied. This happens only
                // on the path where a buffer was returned.
                achievementBuffer.close();
            }

            achievementResult.achievements = achievements;
            String achResultJson = NXJsonUtil.toJsonString(achievementResult);
            ToyLog.d("achResultJson : " + achResultJson);

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ACH_LIST", achResultJson);

            if (listener != null) {
                listener.onResult(0, "", bundle);
            }
        });
    }

    /**
     * Unlike showLeaderBoard, this registers the result callback only after the Intent arrives,
     * right before the screen starts. A failed Intent request therefore registers nothing under
     * REQUEST_ACHIEVEMENTS and is reported as GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.
     */
    public void showAchievement(final @NonNull Activity activity, final NPAuthListener listener){
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if(NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ACHIEVEMENT_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnCompleteListener(activity, task -> {
            if (!task.isSuccessful()) {
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                return;
            }

            Intent achIntent = task.getResult();
            // Uses the same result rule as the leaderboard screen: codes from
            // CODE_GOOGLEGAME_RECONNECT_REQUIRED upward are mapped errors, with logout called
            // first for reconnect-required, and lower codes, including a cancel, report 0.
            onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, (int requestCode, int resultCode, Intent i) -> {
                if(resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                    if(resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                        logout(activity, null);
                    }

                    if(listener != null) {
                        NXToyResult result = resultOnActivityResultCallback(resultCode);
                        listener.onResult(result.errorCode, result.errorDetail, null);
                    }
                } else {
                    if(listener != null) {
                        listener.onResult(0, "", null);
                    }
                }
            });
            // Must use REQUEST_ACHIEVEMENTS, the key the callback was just registered under.
            activity.startActivityForResult(achIntent, REQUEST_ACHIEVEMENTS);
        });
    }

    /**
     * Unlock with no listener: it returns silently on any failed guard and reports nothing about
     * the Games call.
     */
    public void unlockAchievement(final @NonNull Activity activity, final String achievementID){
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        PlayGames.getAchievementsClient(activity).unlock(achievementID);
    }

    /**
     * Listener version of unlockAchievement. The listener gets 0 only after the service confirms
     * the unlock; otherwise it gets GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL, the same code
     * an inactive activity produces.
     */
    public void unlockAchievementImmediate(final @NonNull Activity activity, final String achievementID,
                                           final NPAuthListener listener){
        ToyLog.d("achievementID : " + achievementID);
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).unlockImmediate(achievementID).addOnCompleteListener(activity, task -> {

            if (task.isSuccessful()) {
                if (listener != null) {
                    listener.onResult(0, "", null);
                }
            } else {
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
            }
        });
    }

    /**
     * Sets steps with no listener. The steps value is passed through as given, and every failed
     * guard returns silently.
     */
    public void setStepsAchievement(final @NonNull Activity activity, final String achievementID, final int steps){
        ToyLog.d("achievementID : " + achievementID);
        if ( !hasGplusAppID() ) {
            return;
        }

        if ( !isConnected() ) {
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        PlayGames.getAchievementsClient(activity).setSteps(achievementID, steps);
    }

    /**
     * Listener version of setStepsAchievement. It confirms with 0 after the service accepts the
     * new step count, and reports GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL both for an
     * inactive activity and for a failed Task.
     */
    public void setStepsAchievementImmediate(final @NonNull Activity activity, final String achievementID, final int steps,
                                             final NPAuthListener listener){
        ToyLog.d("achievementID : " + achievementID);
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).setStepsImmediate(achievementID, steps).addOnCompleteListener(activity, task -> {

            if (task.isSuccessful()) {
                if (listener != null) {
                    listener.onResult(0, "", null);
                }
            } else {
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
            }
        });
    }
}
