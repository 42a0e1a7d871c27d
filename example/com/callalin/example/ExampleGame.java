/*
 * Runs one example job per launch, chosen by the intent extras. onCreate reads the job name, its
 * input and the server, installs an ExampleGameConfig built from that server, and initialises
 * NPAccount. Only inside the initialize callback does it dispatch the job through run, so every
 * job meets an initialised account. A job ends by calling done, which prints its last step and
 * sets the volatile done flag that other threads may poll. Each step is printed as JSON through
 * print. The two platform callbacks at the end pass activity and permission results on to
 * NPAccount, which the sign-in, screen and permission jobs depend on.
 */
package com.callalin.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.android.sns.NXPOAuthProvider;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import androidx.annotation.NonNull;

/**
 * The example game: does the game's part and no more. It gets NPAccount, initialises it with a
 * settings object whose server URLs point at the stand-in server, then runs the job named in its
 * intent with the input given there, printing what each step returned.
 */
public class ExampleGame extends Activity {
    /**
     * These are the intent extra keys read in onCreate: the job name, its comma-separated input
     * and the server handed to ExampleGameConfig.
     */
    public static final String EXTRA_JOB = "job";
    public static final String EXTRA_INPUT = "input";
    public static final String EXTRA_SERVER = "server";

    /** Set once the job has printed its last step. */
    public volatile boolean done;
    /** What initialise answered. */
    public volatile Object initResult;

    /**
     * Nothing runs before initialisation answers, because the job is dispatched from the callback
     * passed to initialise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String job = getIntent().getStringExtra(EXTRA_JOB);
        String input = getIntent().getStringExtra(EXTRA_INPUT);
        NPAccount account = NPAccount.getInstance(this);
        // The server extra may be null; it goes to ExampleGameConfig as it is.
        initialise(account, getIntent().getStringExtra(EXTRA_SERVER), () -> {
            // A missing, empty or "init" job stops after initialisation, so the init print and
            // initResult are its only output.
            if (job == null || job.isEmpty() || "init".equals(job)) {
                done();
            } else {
                // A missing input becomes the empty string, so jobs can split it without a null
                // check. "".split(",") yields one empty element.
                run(account, job, input == null ? "" : input);
            }
        });
    }

    /** Initialises NPAccount with the settings object, prints the result, then goes on. */
    private void initialise(NPAccount account, String server, Runnable next) {
        // The config is set before initializeNXLog and initialize, so both read the settings built
        // from the server extra.
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleGameConfig(server));
        com.facebook.appevents.AppEventsLogger.setFlushBehavior(com.facebook.appevents.AppEventsLogger.FlushBehavior.EXPLICIT_ONLY); // no Facebook here: its SDK keeps the app events on the device
        account.initializeNXLog(); // the game log starts with the settings, before the game's screen is up (its analytics enter the screen on resume)
        account.initialize(this, result -> {
            // initResult is stored before the print and before the job starts, so a reader of the
            // field sees it as soon as the job is running.
            initResult = result;
            print("init", result);
            next.run();
        });
    }

    /** Runs one job by name; each ends by calling done(). */
    private void run(NPAccount account, String job, String input) {
        // Each case ends either by calling done itself or by handing done to the callback or
        // helper that finishes the job.
        switch (job) {
            // start jobs
            case "permission": // input: name=granted|denied,... how the user answers the prompt
                // This job is handled here because it answers the prompt through this activity's
                // own onRequestPermissionsResult.
                permission(account, input);
                break;
            case "installReferrer": // input: the referrer the store sends with the install broadcast, e.g. utm_source=google&utm_campaign=spring
                // The start jobs take this activity rather than the account, except toyLog, which
                // also gets it.
                JobsStart.installReferrer(this, input); break;
            case "serverConfig": // input: version,key=value,... the config the operator publishes; the engine loads and parses it
                JobsStart.serverConfig(this, input); break;
            case "toylog": // input: none; signs in as a guest and out, prints what the toy log posted to the telemetry collector
                JobsStart.toyLog(this, account); break;

            // account jobs
            case "kakaoSocial": // input: nicknames of the player's KakaoTalk friends who do not play yet; see JobsKakao.social
                // The account jobs run their calls inside the runnable given to
                // ExampleUserAccount.enter rather than right away.
                ExampleUserAccount.enter(this, () -> JobsKakao.social(this, account, input)); break;
            case "trustedDeviceSettings": // input: register | close | delete, what the user does on the screen; see ExampleUserAccount.trustedDeviceSettings
                ExampleUserAccount.enter(this, () -> ExampleUserAccount.trustedDeviceSettings(this, account, input)); break;
            case "ngsmToken": // input: the login type of the sign-in (9999 guest, 9001 Kakao); see ExampleUserAccount.ngsmToken
                ExampleUserAccount.enter(this, () -> ExampleUserAccount.ngsmToken(this, account, input)); break;
            case "guest": // input: none; signs in as a guest
                // Signing in uses NPAccount.LoginTypeGuest, and the sign-in result ends the job.
                ExampleUserAccount.enter(this, () -> { account.loginWithType(this, NPAccount.LoginTypeGuest, result -> done("guest", result)); });
                break;
            case "login": // input: the login type the user picks on the login select screen, e.g. 9999 (guest) or 9001 (Kakao)
                // The options with login types 9001 and 9999 are set before login is called.
                // pickLoginType answers the screen with the input only after login has been asked
                // for.
                ExampleUserAccount.enter(this, () -> { account.setOptions(new kr.co.callalin.npaccount.setting.NPOptions(java.util.Arrays.asList(9001, 9999))); account.login(this, result -> done("login", result)); ExampleUserAccount.pickLoginType(this, input); });
                break;
            case "logout": // input: none; signs in as a guest, then signs out
                // logout is called only from the guest sign-in callback, so it always follows a
                // finished sign-in. The guest result is printed, and the logout result ends the
                // job.
                ExampleUserAccount.enter(this, () -> { account.loginWithType(this, NPAccount.LoginTypeGuest, r -> { print("guest", r); account.logout(this, result -> done("logout", result)); }); });
                break;
            case "accountMenu": // input: transferCode | confirmCode | android | link[,lineUserId] | close, what the user does in the account menu (see ExampleUserAccount.accountMenu)
                // The order is options, then the guest sign-in, then the menu. The menu is shown
                // and then answered from the input inside the sign-in callback.
                ExampleUserAccount.enter(this, () -> { account.setOptions(new kr.co.callalin.npaccount.setting.NPOptions(java.util.Arrays.asList(9001, 9003, 9999))); account.loginWithType(this, NPAccount.LoginTypeGuest, r -> { print("guest", r); account.showAccountMenu(this, result -> done("accountMenu", result)); ExampleUserAccount.accountMenu(this, input); }); });
                break;
            case "trustedDevice": // input: none; signs in with Kakao and asks the trusted device status
                // The trusted device status is asked for only after the sign-in with login type
                // 9001 answers.
                ExampleUserAccount.enter(this, () -> { account.loginWithType(this, 9001, r -> { print("login", r); account.getTrustedDeviceStatus(result -> done("trustedDevice", result)); }); });
                break;
            case "deleteAccount": // input: cancel | confirm, the user's answer to the account deletion alert; signs in with Kakao first
                // Inputs with a comma, or the words guest or nodelete, go to JobsDeletion.
                // Anything else is taken as the alert answer for the 9001 sign-in path on the next
                // line.
                if (input.contains(",") || input.equals("guest") || input.equals("nodelete")) { JobsDeletion.deleteAccount(this, account, input); break; } // input: krpc|tpa|arena,confirm|cancel[,otp|wrong] | guest | nodelete (see JobsDeletion)
                // deletionAlert answers the alert after deleteAccount is called, inside the same
                // sign-in callback. The deletion result ends the job.
                ExampleUserAccount.enter(this, () -> { account.loginWithType(this, 9001, r -> { print("login", r); account.deleteAccount(this, result -> done("deleteAccount", result)); ExampleUserAccount.deletionAlert(this, input); }); });
                break;
            case "kakao": // input: friends;who play, e.g. "Mina,Joon,Sora;Joon,Sora"; signs in with Kakao and lists the Kakao friends who play the game
                ExampleUserAccount.enter(this, () -> { ExampleUserAccount.kakao(this, account, input); });
                break;
            case "loginHistory": // input: none; signs in as a guest, opens the login history and agrees to see it
                // The login history is opened and then agreed to by
                // ExampleUserAccount.loginHistory, both after the guest sign-in.
                ExampleUserAccount.enter(this, () -> { account.loginWithType(this, NPAccount.LoginTypeGuest, r -> { print("guest", r); account.showLoginHistory(this, result -> done("loginHistory", result)); ExampleUserAccount.loginHistory(this); }); });
                break;
            case "terms": // input: required | all, the terms the user ticks on the terms screen the service shows at sign-in
                ExampleUserAccount.enter(this, () -> ExampleUserAccount.terms(this, account, input));
                break;
            case "adConsent": // input: agree | disagree, the user's answer to the ad information consignment; signs in as a guest first
                ExampleUserAccount.enter(this, () -> ExampleUserAccount.adConsent(this, account, input));
                break;
            case "kakaoGuildChat": // input: guildId,guildName,nickname,worldId,new nickname,message,npsn to remove; see JobsKakao.guildChat
                ExampleUserAccount.enter(this, () -> JobsKakao.guildChat(this, account, input));
                break;
            case "otp": // input: right | wrong, the code the user types on the OTP page (the authenticator app's, or a wrong one); see ExampleUserAccount.otp
                ExampleUserAccount.enter(this, () -> ExampleUserAccount.otp(this, account, input));
                break;
            case "nexonOtp": // input: register | success | failure | close | none, the user's step on the KRPC Nexon OTP page; see JobsNexonOtp.nexonOtp
                // Unlike the account jobs around it, this one is not wrapped in enter;
                // JobsNexonOtp gets the account directly.
                JobsNexonOtp.nexonOtp(this, account, input);
                break;
            case "inSign": // input: email,password, what the user fills in on the InSign sign-up page; see ExampleUserAccount.inSign
                ExampleUserAccount.enter(this, () -> ExampleUserAccount.inSign(this, account, input));
                break;
            // second password jobs
            case "secondPassword": // input: email,password (six digits); signs in as a guest, sets up (registers), opens the mail's link, verifies
                // All the second password variants run inside enter and get the account and the
                // raw input.
                ExampleUserAccount.enter(this, () -> ExampleUserSecondPassword.secondPassword(this, account, input));
                break;
            case "secondPassword.change": // input: old,new; registers old, changes it to new on the set-up screen (through the reset mail), verifies new
                ExampleUserAccount.enter(this, () -> ExampleUserSecondPassword.change(this, account, input));
                break;
            case "secondPassword.reset": // input: old,new; registers old, forgets it on the verify screen, resets it to new through the mail, verifies new
                ExampleUserAccount.enter(this, () -> ExampleUserSecondPassword.reset(this, account, input));
                break;
            case "secondPassword.lock": // input: password,wrong; registers password, tries wrong until it locks, then verifies again (the lock screen)
                ExampleUserAccount.enter(this, () -> ExampleUserSecondPassword.lock(this, account, input));
                break;
            case "secondPassword.pending": // input: email,password; registers without opening the mail, then verifies (the register pending screen)
                ExampleUserAccount.enter(this, () -> ExampleUserSecondPassword.pending(this, account, input));
                break;

            // sign-in provider and social jobs
            case "playGames": JobsSns.playGames(this, account, input); break; // input: achievement,steps,leaderboard,score
            // Any exception from the call is caught and its text becomes the job's final output,
            // so the job still ends.
            case "sns": try { JobsSns.sns(this, account, input); } catch (Exception e) { done("sns", e.toString()); } break; // input: facebookUserId,title,content,url
            case "facebook": try { JobsSns.facebook(this, account, input); } catch (Exception e) { done("facebook", e.toString()); } break; // input: event,value,currency,{json params}
            case "twitch": JobsSns.twitch(this, account, input); break; // input: offerId,...;member|none
            case "oauth": // input: loginType,account|deny (103 Google, 101 Facebook; the user's answer on the provider's page, see ExampleUserProviders.oauth)
                // Appending "," guarantees a second element even without a comma: "103" gives an
                // empty answer and login type 103, while "103,deny" gives deny. The OAuth request
                // itself runs inside the runnable passed to ExampleUserProviders.oauth, and either
                // listener method ends the job.
                ExampleUserProviders.oauth(this, (input + ",").split(",", -1)[1].trim(), () -> account.requestOAuthAuthorization(Integer.parseInt(input.split(",")[0].trim()), new NXPOAuthProvider.OAuthResultListener() {
                    @Override public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) { done("oauth", info.toString()); }
                    @Override public void onFailure(@NonNull String message) { done("oauth", message); }
                }));
                break;
            case "line-login": // input: userId,displayName (the account the LINE app signs in)
                // ExampleUserProviders.answer merges the listener's code, text and bundle into the
                // printed result.
                ExampleUserProviders.lineLogin(this, account, input, (code, text, bundle) -> done("line login", ExampleUserProviders.answer(code, text, bundle)));
                break;
            case "google-login": // input: id,email,name (the Google account the user picks on the device)
                ExampleUserProviders.googleLogin(this, account, input, result -> done("google login", result));
                break;
            case "provider-login": // input: login type (9005 Amazon, 9001 Kakao, 104 Naver, 3 Naver channel)
                // A non-numeric input throws NumberFormatException out of run before any sign-in
                // starts.
                account.loginWithProvider(Integer.parseInt(input.trim()), (code, text, bundle) -> done("login", ExampleUserProviders.answer(code, text, bundle)));
                break;
            case "facebook-login": // input: userId (the Facebook account that signs in)
                try { ExampleUserProviders.facebookLogin(this, account, input, result -> done("facebook login", result)); } catch (Exception e) { done("facebook login", e.toString()); }
                break;
            case "email-login": // input: address,password (an address not registered signs up)
                ExampleUserProviders.emailLogin(this, account, input, result -> done("e-mail login", result));
                break;
            case "arena": // input: flow,email,password[,new password]; flow: signin | resend | reset | change (see ExampleUserProviders.arena)
                ExampleUserProviders.arena(this, account, input);
                break;
            case "apple": // input: sub,email (the Apple ID the user signs in with) | fail:error | close
                // The sign-in with type 110 is started first, then webSignIn gets the redirect, or
                // null for close. An exception from either call ends the job with its text.
                try { account.loginWithType(this, 110, result -> done("apple", result)); ExampleUserProviders.webSignIn(this, input.equals("close") ? null : ExampleUserProviders.appleRedirect(input)); } catch (Exception e) { done("apple", e.toString()); }
                break;
            case "japan": // input: memberSN,email (the member the user signs in as) | close
                account.loginWithType(this, 9, result -> done("japan", result));
                // The URL is either the closing URL or a success URL carrying memberSN and email
                // from the input. Appending "," again guarantees a second element, so "77" gives
                // an empty email.
                ExampleUserProviders.webSignIn(this, input.equals("close") ? "nxptoy://authhost.example/webviewclose" : "nxptoy://authhost.example/authsuccess?memberSN=" + input.split(",")[0].trim() + "&email=" + (input + ",").split(",", -1)[1].trim());
                break;
            case "email-reset": // input: address,password; signs up, then resets the password from the sign-in screen and signs in
                ExampleUserProviders.emailReset(this, account, input);
                break;
            case "nxcom": // input: id,password[,signup][,searchid][,searchpw] (see ExampleUserProviders.nxcomForm)
                account.loginWithType(this, 1, result -> done("nxcom", result));
                // The input split on commas is handed over as the form's fields once
                // ExampleUserProviders.user supplies the user.
                ExampleUserProviders.user(this, u -> ExampleUserProviders.nxcomForm(this, u, input.split(",")));
                break;
            case "get-sn": // input: nxcom,id,password[,signup] | tpa,loginType,token (e.g. tpa,104,naver-token; for 101/103 the account on the provider's OAuth page, or deny)
                ExampleUserProviders.nexonSN(this, account, input);
                break;
            case "nxcom-auth": // input: appcrypt[,popup] (see ExampleUserProviders.nxcomUserAuth)
                ExampleUserProviders.nxcomUserAuth(this, account, input);
                break;

            // store jobs
            case "store.products": // input: id[=priceMicros[:inapp|subs]],...; "=" lists the id in the stand-in store first
                // storeProducts runs first and lists any priced ids, so they are listed before
                // requestProducts asks for them.
                account.requestProducts(storeProducts(input), result -> done("store.products", result));
                break;
            case "store.purchase": // input: id[=priceMicros[:inapp|subs]]; signs in as a guest first; unpaid unless a test approves the purchase
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest);
                    // Only the first id of the input is paid for. An empty input still yields one
                    // empty id, since storeProducts always returns at least one entry.
                    account.requestPayment(new NXPPaymentInfo(storeProducts(input).get(0)), result -> done("store.purchase", result)); }));
                break;
            case "store.finish": // input: the stamp token a payment or restore returned
                // The input is passed unchanged, without trimming, as the token.
                account.finishPayment(input, result -> done("store.finish", result));
                break;
            case "store.restore": // input: none
                account.restoreProduct(new NXPRestoreInfo(), result -> done("store.restore", result));
                break;
            case "store.outofapp": // input: none; on purchases made outside the app, the game restores
                // The observer restores each time it is called and only prints the result. The job
                // itself ends at once on the next line.
                account.setOutOfAppPurchasesObserver(() -> account.restoreProduct(new NXPRestoreInfo(), result -> print("store.outofapp restore", result)));
                done("store.outofapp", "observing purchases made outside the app");
                break;
            case "store.check": // input: item code; the stand-in server refuses the codes its state lists
                // The item code is passed untrimmed, so surrounding spaces reach the check.
                account.checkPurchasableItem(input, result -> done("store.check", result));
                break;
            case "store.review": // input: none
                JobsStore.review(this, account);
                break;
            case "store.simulate": // input: productId=priceMicros[,promotion]; the store's test payment, unpaid unless a test approves it
                JobsStore.simulate(this, account, input);
                break;

            // screen jobs
            case "showWeb": // input: url[,title]
                // showWeb ends the job from its close callback, and printThenClose is asked with
                // false.
                account.showWeb(this, ExampleScreens.webInfo(input), closed -> done("close", closed));
                ExampleScreens.printThenClose(this, "showWeb", false);
                break;
            // The notice screens here have no close callback, so their end rests on
            // printThenClose, called with true. Screens that pass a close callback call it with
            // false.
            case "showNotice": account.showNotice(this); ExampleScreens.printThenClose(this, job, true); break;
            case "showFAQ": account.showFAQ(this); ExampleScreens.printThenClose(this, job, true); break;
            case "showItemProbability": account.showItemProbability(this); ExampleScreens.printThenClose(this, job, true); break;
            // An empty input becomes -1 for the forum id; any other input must parse as an int.
            case "showForum": account.showForum(this, Integer.parseInt(input.isEmpty() ? "-1" : input.trim())); ExampleScreens.printThenClose(this, job, true); break;
            case "showHelpCenter": { // input: key=value,... as the page's meta data
                java.util.Map<String, Object> params = new java.util.HashMap<>();
                // Entries without "=" are skipped. The value keeps any later "=" because of the
                // limit 2, e.g. "a=b=c" gives key a and value b=c.
                for (String kv : input.split(",")) if (kv.contains("=")) params.put(kv.split("=", 2)[0].trim(), kv.split("=", 2)[1].trim());
                account.showHelpCenter(this, params);
                ExampleScreens.printThenClose(this, job, true);
                break;
            }
            case "showToday": { // input: group[,tick] - tick: the player ticks don't-show-today
                String[] a = input.split(",");
                // The group must parse as an int. Clicks are only printed, and the close callback
                // ends the job.
                account.showToday(this, Integer.parseInt(a[0].trim()), true, new kr.co.callalin.npaccount.listener.NPTodayListener() {
                    @Override public void onClick(String meta) { print("click", meta); }
                    @Override public void onClose(kr.co.callalin.npaccount.auth.result.NXToyCloseResult closed) { done("close", closed); }
                });
                // With a second part the player ticks don't-show-today; otherwise the screen is
                // printed and closed.
                if (a.length > 1) ExampleScreens.tickDontShowToday(this); else ExampleScreens.printThenClose(this, job, false);
                break;
            }
            case "showBatchNotice":
                account.showBatchNotice(this, closed -> done("close", closed));
                ExampleScreens.printThenClose(this, job, false);
                break;
            case "showCommunity": // input: none (the player taps the home's thread banner, then closes it), or the case: type1 | type3 | region,titles...[,stay|change] | comingSoon | unavailable | maintenance,start,end,content (see JobsCommunity.community)
                // An empty input runs the home-banner path inside enter. Any other input names a
                // case for JobsCommunity, which runs without enter.
                if (input.isEmpty()) ExampleUserAccount.enter(this, () -> JobsScreens.community(this, account)); else JobsCommunity.community(this, account, input);
                break;
            case "plate": // input: the item the player taps on the plate: push_sms (push setting), terms, gameinfo, account (user info), account_withdrawal (unregister), notice, meta, url, url_extern, forum, today, batch_notice, community; signs in as a guest first
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest);
                    // Plate actions are printed but don't end the job. JobsPlate.tapItem taps the
                    // trimmed input item after showPlate is called.
                    account.showPlate(this, 1, null, action -> print("plate action", action)); JobsPlate.tapItem(this, input.trim()); }));
                break;
            case "showTermsList": // input: the title
                // printThenCloseWhenShown is called right after the screen is asked for, here and
                // in the two cases that follow.
                account.showTermsList(this, input); ExampleScreens.printThenCloseWhenShown(this, job); break;
            case "showMyAccount": // input: the title; signs in as a guest first
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); account.showMyAccount(this, input); ExampleScreens.printThenCloseWhenShown(this, job); }));
                break;
            case "showDataBackup": // input: the title; signs in as a guest first, whose transfer code the screen shows
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); account.showDataBackup(this, input, made -> print("showDataBackup result", made)); ExampleScreens.printThenCloseWhenShown(this, job); }));
                break;
            case "showDataRestore": // input: the transfer code the player types, or backup: a guest's own code from showDataBackup first
                // codeToRestore yields the code to type. Only then is showDataRestore opened, and
                // ExampleScreens.restore types that code in.
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); ExampleScreens.codeToRestore(this, account, input.trim(), code -> {
                    account.showDataRestore(this, "Restore", result -> done("showDataRestore", result)); ExampleScreens.restore(this, code); }); }));
                break;
            case "showBanner": // input: the group code; the player closes each banner
                // An empty input means group 1. Clicks are printed, and dismissal or failure ends
                // the job; dismissal reports whether a banner is still showing.
                account.showBanner(this, input.isEmpty() ? 1 : Integer.parseInt(input.trim()), new kr.co.callalin.npaccount.listener.NPBannerListener() {
                    @Override public void onBannerClick(Activity activity, String landInfo) { print("bannerClick", landInfo); }
                    @Override public void onDismissBanner() { done("dismissed", ExampleScreens.showing(ExampleGame.this)); }
                    @Override public void onFailed(com.callalin.core.requestpostman.result.NXToyResult result) { done("failed", result); } });
                ExampleScreens.closeEachBanner(this, 1);
                break;
            case "showEndingBanner": JobsPlate.endingBanner(this, account, input); break; // input: exit | close, the button the player presses; or image|button,LANDTYPE,value: the service's banner lands so, the player taps it
            case "showFundsSettlement": { // input: item,price,productId[,yyyy-mm the birth month the player picks]; signs in as a guest first
                // Three extra commas and the -1 limit guarantee at least four elements, e.g.
                // "gem,1200,p1" gives an empty a[3], so no birth month is picked.
                String[] a = (input + ",,,").split(",", -1);
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest);
                    account.showFundsSettlement(this, a[0], a[1], a[2], result -> done("showFundsSettlement", result)); ExampleScreens.fundsSettlement(this, a[3].trim()); }));
                break;
            }
            // These screen jobs hand the raw input to JobsScreens. web does not need the account.
            case "web": JobsScreens.web(this, input); break; // input: page,page,url[,margin]; the engine drives the game's web view (NXPWebJNISupport)
            case "communityNotice": JobsScreens.communityNotice(this, account, input); break; // input: communityId,records the operator posts
            case "gameIds": JobsScreens.gameIds(this, account, input); break; // input: world,character,channel,commandServer, set as the engine sets them
            case "survey": JobsScreens.survey(this, account, input); break; // input: group,page; the player taps the group's survey banner (the operator's), then closes the survey and the banner
            case "customerCenter": JobsScreens.customerCenter(this, account, input); break; // input: title,commandServer[,key=value...]; signs in as a guest, the player taps the plate's customer center item (cc_ncs, the operator's)

            // service jobs
            case "options": { // input: default login types, e.g. "4,9999"
                java.util.List<Integer> types = new java.util.ArrayList<>();
                // Blank entries are skipped, so an empty input sets an empty list of login types.
                // getOptions is printed right after setOptions to show what was kept.
                for (String t : input.split(",")) if (!t.trim().isEmpty()) types.add(Integer.parseInt(t.trim()));
                account.setOptions(new kr.co.callalin.npaccount.setting.NPOptions(types));
                done("getOptions", account.getOptions());
                break;
            }
            case "gameMeta": { // input: world,character,key=value
                String[] a = input.split(",");
                java.util.Map<String, String> meta = new java.util.HashMap<>();
                // Only the third part is used as meta, and only when it holds "=". Its key is the
                // text up to the first "=" and the value everything after it, e.g.
                // "w1,c1,rank=a=b" gives rank and a=b.
                if (a.length > 2 && a[2].contains("=")) meta.put(a[2].split("=")[0], a[2].split("=", 2)[1]);
                // A lone world gives an empty character.
                String world = a[0], character = a.length > 1 ? a[1] : "";
                // Set, get, list by npsn and delete run strictly one after another, each in the
                // previous call's callback. The delete result ends the job.
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); account.setMetaInfo(world, character, meta, set -> {
                    print("setMetaInfo", set);
                    account.getMetaInfo(world, character, got -> {
                        print("getMetaInfo", got);
                        // The npsn is the current session's user id, read after the guest sign-in
                        // above has answered.
                        String npsn = com.callalin.core.session.NXToySessionManager.getInstance().getSession().getUserId();
                        account.getMetaInfoListByNpsns(java.util.Collections.singletonList(npsn), list -> {
                            print("getMetaInfoListByNpsns", list);
                            account.deleteMetaInfo(world, character, deleted -> done("deleteMetaInfo", deleted));
                        });
                    });
                }); }));
                break;
            }
            case "customWeb": { // input: margin in pixels, e.g. "40"
                // The same margin is used on all four sides, and an empty input gives zero.
                int m = input.isEmpty() ? 0 : Integer.parseInt(input.trim());
                account.showCustomWeb(this, new android.graphics.Rect(m, m, m, m), shown -> {
                    print("showCustomWeb", shown);
                    print("isShowing", kr.co.callalin.npaccount.board.NXPCustomWebViewManager.getInstance().isShowing());
                    // closeCustomWeb is called only from the show callback, after the showing
                    // state is printed, so it closes the web just shown.
                    account.closeCustomWeb(closed -> done("closeCustomWeb", closed));
                });
                break;
            }
            // The service jobs below pass the raw input on; reset takes none.
            case "mailbox": JobsServices.mailbox(this, account, input); break; // input: mailbox type,sort,page size[,mail titles the operator sends], e.g. "ACCOUNT,LATEST,2"
            case "eventKeys": JobsServices.eventKeys(this, account, input); break; // input: event title, then key=value parameters, e.g. "Tutorial,level=3"
            case "communityNews": // signs in as a guest first
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); account.getCommunityAlarmInfo(result -> done("getCommunityAlarmInfo", result)); }));
                break;
            case "urlCallSettings": JobsCommunity.urlCallSettings(this, account, input); break; // input: placement ids, the last one is opened (browser... in the device's browser, custom... in a custom tab), e.g. "web1,browser1"
            case "checkMaintenance": // input: game server code; signs in as a guest first
                // The game server code is trimmed and checked only after the guest sign-in.
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); account.checkMaintenance(input.trim(), result -> done("checkMaintenance", result)); }));
                break;
            case "termsList":
                account.getTermsList(terms -> done("getTermsList", terms));
                break;
            case "banners": // input: group code
                // An empty input means group 1, as in showBanner.
                account.getBanners(input.isEmpty() ? 1 : Integer.parseInt(input.trim()), banners -> done("getBanners", banners));
                break;
            case "policy": JobsServices.policy(this, account, input); break; // input: type,code,key=value,...
            // The push policy is asked for only after the guest sign-in answers.
            case "pushPolicy": ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); account.getPushPolicy(r -> done("getPushPolicy", r)); })); break;
            case "adMessagePolicy": JobsServices.adMessagePolicy(this, account, input); break; // input: none, agree, on or off[,the device's phone number]
            case "pushSettings": JobsSwitches.pushSettings(this, account, input); break; // input: [plate|policies,][phone=NUMBER,][email=ADDRESS,]switch,... (ad, night, sms, email); see JobsSwitches
            case "fundsSettlement": JobsServices.fundsSettlement(this, account, input); break; // input: item,price,productId
            case "eve": JobsPlate.eve(this, account, input); break; // input: placement,character[,product=priceMicros,ending: dismissWebView | callback:code:message | openLink:{json}], the page's script
            case "plateInfo": JobsServices.plate(this, account, input); break; // input: plate group
            case "ban": JobsServices.ban(this, account, input); break; // input: ban code 1204, 1206 or 1207
            case "eventKeys.user": JobsServices.eventKeysUser(this, account, input); break; // input: userId,deep link URI
            case "crashlytics": JobsServices.crashlytics(this, input); break; // input: log message,key=value,...,userId
            case "mailbox.events": JobsServices.mailboxEvents(this, account, input); break; // input: character,other character
            case "policies": JobsServices.policies(this, account, input); break; // input: phone and/or email=address, agreed before
            case "reset": JobsServices.reset(this, account); break; // input: none

            // analytics jobs
            case "analytics": // input: accountNo,sessionId
                ExampleAnalytics.analytics(this, account, input);
                break;
            case "logs": // input: type,count
                ExampleAnalytics.logs(this, account, input);
                break;
            case "nxlog": // input: type,{json}
                ExampleAnalytics.nxlog(this, account, input);
                break;
            case "events": // input: stage,comment,infoUserKey,infoUserValue
                ExampleAnalytics.events(this, account, input);
                break;
            case "nxlog.more": // input: accountNo,userKey=value,fieldKey=value,devLevel (1 TRACE ... 6 FATAL)
                ExampleAnalytics.nxlogMore(this, account, input);
                break;

            // push jobs
            case "push_token": // input: none; sets push up, gets the token (registered with the push server)
                // Only push_setting is wrapped in enter and a guest sign-in here; the other push
                // jobs go straight to JobsPush.
                JobsPush.pushToken(this, account);
                break;
            case "push_receive": // input: title,body[,meta JSON][;extension JSON with buttons]; the host delivers a push, the notification shown is printed
                JobsPush.pushReceive(this, input);
                break;
            case "push_setting": // input: ad=on|off,night=on|off,<game policy key>=on|off,...; signs in as a guest first
                ExampleUserAccount.enter(this, () -> account.loginWithType(this, NPAccount.LoginTypeGuest, guest -> { print("guest", guest); JobsPush.pushSetting(this, account, input); }));
                break;
            case "local_push": // input: id,title,message,seconds from now
                JobsPush.localPush(this, account, input);
                break;
            case "local_push.cancel": // input: ids to schedule;id to cancel;ids to cancel, e.g. 11,12,13,14;12;13,14
                JobsPush.localPushCancel(this, account, input);
                break;
            case "push_click": // input: as push_receive; the player taps the notification, then each action button
                JobsPush.pushClick(this, account, input);
                break;
            case "push_token.renew": // input: none; drops the push token, then gets the new one
                JobsPush.pushTokenRenew(this, account);
                break;
            case "push_status": // input: on,off,... the device's notification setting for the game
                JobsPush.pushStatus(this, account, input);
                break;
            case "engine": // input: a push title,body[,meta JSON]; the engine's bridges handed to the calls they answer, then a push in front
                JobsPush.engine(this, account, input);
                break;

            // patch, ads, guard and network check jobs
            case "patch": // input: groups, e.g. default,extra (empty: default)
                // The patch, ads, guard and ping jobs go straight to their helpers. guard and
                // patch.engine don't take the account.
                JobsPatchAds.patch(this, account, input);
                break;
            case "ads": // input: an event name, or purchase:product,price,currency
                JobsPatchAds.ads(this, account, input);
                break;
            case "guard": // input: type:value+added,... e.g. int:1000+24,float:1.5+0.25
                JobsPatchAds.guard(this, input);
                break;
            case "patch.build": // input: the build the operator requires, required[,latest] (empty: none)
                JobsPatchAds.patchBuild(this, account, input);
                break;
            case "patch.more": // input: groups;file, e.g. extra;data/hello.txt (the file changed after the download)
                JobsPatchAds.patchMore(this, account, input);
                break;
            case "ads.ids": // input: userId,nexonDeviceId,pushToken,debug|release,event
                JobsPatchAds.adsIds(this, account, input);
                break;
            case "ping": // input: force|rate[,host...]; the operator turns the network check at start on, the game initialises again, the collector's reports are printed
                JobsPing.ping(this, account, input);
                break;
            case "patch.engine": // input: groups, e.g. default,extra (empty: default); the engine drives the patcher through JavaNXPatcher
                JobsPatchEngine.patchEngine(this, input);
                break;
            case "patch.delta": // input: file;old content;new content[;content the stored file is changed to]
                JobsPatchDelta.patchDelta(this, account, input);
                break;

            // An unknown name is printed and the job ends at once, so done is still set.
            default:
                print("unknown job", job);
                done();
        }
    }

    /** Asks for the permissions named in the input, then answers the prompt as the input says. */
    private void permission(NPAccount account, String input) {
        NXPRequestPermissionInfo.Builder builder = new NXPRequestPermissionInfo.Builder();
        java.util.List<String> names = new java.util.ArrayList<>();
        java.util.List<Integer> answers = new java.util.ArrayList<>();
        for (String item : input.split(",")) {
            // Without a limit, an answer such as "name=granted=x" gives "granted" as pair[1] and
            // is still counted as granted.
            String[] pair = item.trim().split("=");
            builder.addPermission(pair[0]);
            names.add(pair[0]);
            // 0 and -1 are the platform's granted and denied values in grantResults. Any answer
            // other than "granted", or none, counts as denied.
            answers.add(pair.length > 1 && pair[1].equals("granted") ? 0 : -1);
        }
        NXPRequestPermissionInfo info = builder.build();
        // Request code 7001 must match the one passed to onRequestPermissionsResult below. The
        // listener ends the job with the info's permission map.
        account.requestRuntimePermissions(this, info, 7001, (requestCode, permissions, grantResults) ->
                done("permission", info.getRequestPermissionsHashMap()));
        // If the request already ended the job before returning, the prompt is not answered again.
        // Otherwise the answers go through this activity's own onRequestPermissionsResult, which
        // hands them to NPAccount with the same code.
        if (!done) {
            print("asked", names);
            onRequestPermissionsResult(7001, names.toArray(new String[0]), answers.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /** Prints one step and what it returned, as JSON where it can. */
    public void print(String step, Object result) {
        String text;
        try {
            // Strings are printed as they are, so they aren't quoted as JSON. Any other result
            // that NXJsonUtil fails on with a RuntimeException falls back to String.valueOf.
            text = result instanceof String ? (String) result : NXJsonUtil.toJsonString(result);
        } catch (RuntimeException e) {
            text = String.valueOf(result);
        }
        // Every step goes to standard output as "step: text".
        System.out.println(step + ": " + text);
    }

    /** Prints the last step and ends the job. */
    public void done(String step, Object result) {
        // Printing comes before the flag is set, so a thread that sees done already has the last
        // step printed.
        print(step, result);
        done();
    }

    public void done() {
        // The field is volatile, so the write is seen by threads other than the one that made it.
        done = true;
    }

    // the game hands these to NPAccount
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NPAccount gets every result after the activity's own handling, which is how its sign-ins
        // and screens receive the answers.
        NPAccount.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This is also the path permission uses to deliver its scripted answers.
        NPAccount.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The product ids of the input; an id given with "=priceMicros[:type]" is listed in the stand-in store first. */
    private static List<String> storeProducts(String input) {
        List<String> ids = new ArrayList<>();
        for (String entry : input.split(",")) {
            // The limit of 2 splits at the first "=" only.
            String[] idAndListing = entry.trim().split("=", 2);
            if (idAndListing.length == 2) {
                String[] priceAndType = idAndListing[1].split(":", 2);
                // A price without a type is listed as inapp, e.g. "gem=1200000" lists gem at
                // 1200000 micros in KRW, and "pass=9900000:subs" lists it as subs.
                String type = priceAndType.length == 2 ? priceAndType[1] : "inapp";
                // The id is passed both as the first and third argument. A price that isn't a long
                // throws NumberFormatException, and the products are never requested.
                StandInPlayStore.list(idAndListing[0], type, idAndListing[0], Long.parseLong(priceAndType[0]), "KRW");
            }
            // Every id is returned in input order, listed or not, trimmed but otherwise unchanged.
            ids.add(idAndListing[0]);
        }
        return ids;
    }
}
