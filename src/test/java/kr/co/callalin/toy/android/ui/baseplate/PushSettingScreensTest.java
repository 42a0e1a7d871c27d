/*
 * Tests the push and policy settings dialogs against the server's push and policy routes. Each
 * test signs in or sets a session user, opens a dialog and finds it with ExampleScreens.top, flips
 * switches in its list rows, and then reads back either the push policy through getPushPolicy or
 * the contacts map the server keeps under RoutesServices.CONTACTS. setup.server.on replaces a
 * route's answer for one test, which is how the failures are produced. The phone checks need a SIM
 * number and granted phone permissions, which are set on the Robolectric shadows before the
 * screens ask for them.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import standin.server.RoutesServices;

/**
 * The push settings screens: the plate's push setting item sends a switched row to the push
 * server, where it is read back; the push setting dialog's phone number check hands an auth crash
 * (the user's token rejected) to the game and closes, while another failure only shows a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingScreensTest {

    private static ListView list(ExampleSetup setup) {
        // The list inside the top dialog. Callers fetch it again after each wait, since the dialog
        // on top changes.
        return ExampleScreens.top(setup.game).getDialog().findViewById(R.id.simple_list_view);
    }

    private static NXToyResult signIn(ExampleSetup setup) {
        return setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
    }

    @Test
    public void thePlatesPushSwitchIsSentAndReadBack() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            signIn(setup);
            // Shows plate 1; the item titled "push_sms" is clicked below to open the push
            // settings.
            setup.account().showPlate(setup.game, 1, null, null);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPBasePlateDialog);
            ViewGroup items = ExampleScreens.top(setup.game).getDialog().findViewById(R.id.baseplate_container);
            for (int i = 0; i < items.getChildCount(); i++) {
                if ("push_sms".equals(((TextView) items.getChildAt(i).findViewById(R.id.baseplate_item_title)).getText().toString())) {
                    items.getChildAt(i).performClick();
                }
            }
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPAdInformationDialog && list(setup).getAdapter().getCount() > 0);
            // Builds a view for row 0 and takes its switch. This row is the ad push row, which is
            // the policy read back below.
            CompoundButton adPush = list(setup).getAdapter().getView(0, null, list(setup)).findViewById(R.id.simple_listview_right_switch_icon);
            assertFalse(adPush.isChecked());

            adPush.setChecked(true);
            // sent: the screen's progress goes once the push server answered
            setup.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // getPushPolicy asks the server again, so an enabled ad policy shows that the switch
            // change reached it.
            NXToyGetPushPolicyResult read = (NXToyGetPushPolicyResult) setup.<NXToyResult>await(done -> setup.account().getPushPolicy(done::accept));
            assertTrue(read.result.policies.getAdPolicy().isEnabled());
        }
    }

    @Test
    public void anAuthCrashOnThePhoneCheckIsHandedOnAndClosesTheDialog() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // a Korean user with a SIM and a phone number, who agreed to the phone number consignment
            NXToyCommonPreferenceController.getInstance().setCountry("KR");
            TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(telephony).setNetworkOperator("45005");
            shadowOf(telephony).setLine1Number("01012345678");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
            // getPolicy answers one policy, code 2505, already agreed with term 7, so the dialog
            // goes on to the phone check.
            setup.server.on("/sdk/getPolicy.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> JsonParser.parseString(
                    "{errorCode:0,errorText:'',result:{policy:[{code:2505,isTermsAgree:1,terms:[{termID:7,title:'phone'}]}]}}").getAsJsonObject());
            AtomicReference<Integer> phoneCheck = new AtomicReference<>();
            // The check takes its errorCode from phoneCheck when it is called, so one route serves
            // both rounds of the loop.
            setup.server.on("/sdk/validatePolicy.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> JsonParser.parseString(
                    "{errorCode:" + phoneCheck.get() + ",errorText:'no',errorDetail:''}").getAsJsonObject());
            AtomicReference<NXToyResult> handedOn = new AtomicReference<>();

            // Runs 10019 and then 5001 in one setup, signing in again at the start of each round.
            for (int code : new int[]{10019, 5001}) {
                signIn(setup);
                phoneCheck.set(code);
                NXPPushSettingDialog dialog = NXPPushSettingDialog.newInstance(setup.game, new NXPPushMenuOption());
                dialog.setResultListener(handedOn::set);
                dialog.showDialog(setup.game, NXPPushSettingDialog.TAG);
                if (code == 10019) { // a failure of the check alone: a toast, the dialog stays
                    setup.waitFor(() -> "Push sms error".equals(ShadowToast.getTextOfLatestToast()));
                    assertNull(handedOn.get());
                    assertTrue(dialog.isAdded());
                    // The dialog is dismissed by hand so the next round opens a new one.
                    dialog.dismiss();
                } else { // the auth crash: handed to the game, the dialog closes
                    setup.waitFor(() -> handedOn.get() != null);
                    assertEquals(5001, handedOn.get().errorCode);
                    setup.waitFor(() -> !dialog.isAdded());
                }
            }
        }
    }

    /** The switch of the push settings' row (its view order: 1 ad, 2 night, 3 SMS, 4 e-mail), turned over as the player does. */
    private static NXPAdInformationItem turn(ExampleSetup setup, int order) {
        // Rows are found by their view order rather than by their position in the list; a missing
        // order ends in an AssertionError.
        ListView list = list(setup);
        for (int i = 0; i < list.getCount(); i++) {
            NXPAdInformationItem item = (NXPAdInformationItem) list.getAdapter().getItem(i);
            if (item.getAdInformationViewOrder() == order) {
                // The switch comes from a view that getView builds afresh. The adapter item is
                // returned so the caller can read its isChecked later.
                CompoundButton button = list.getAdapter().getView(i, null, list).findViewById(R.id.simple_listview_right_switch_icon);
                button.setChecked(!button.isChecked());
                return item;
            }
        }
        throw new AssertionError("no row " + order);
    }

    /** A user signed in with the e-mail, whose device's SIM has the number (null: none), on the policy settings. */
    private static void policySettings(ExampleSetup setup, String number) {
        // The session gets user id 9101 and an e-mail address; the server keys "9101:2505" and
        // "9101:-2" in the later test start with this id.
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder().setUserId("9101").setNpToken("token-9101")
                .setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).setEmail("player@example.com").build());
        // Passing null leaves the device with no line number, the case the second test uses.
        shadowOf((TelephonyManager) setup.game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        NXPPolicyManager.getInstance().showPolicySettings(setup.game, null);
        // The wait needs all four rows, since turn looks rows up by view order 1 to 4.
        setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPAdInformationDialog && list(setup).getCount() == 4);
    }

    /** The SMS switch: the player confirms the phone number notice, then allows the permission asked for. */
    private static NXPAdInformationItem turnSms(ExampleSetup setup) {
        NXPAdInformationItem sms = turn(setup, 3);
        setup.waitFor(() -> setup.shown(R.id.permissionConfirmButton) != null);
        setup.shown(R.id.permissionConfirmButton).performClick();
        // Robolectric shows no system prompt, so the grant is handed straight to the activity's
        // onRequestPermissionsResult.
        setup.game.onRequestPermissionsResult(10001, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, new int[]{PackageManager.PERMISSION_GRANTED});
        return sms;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> kept(ExampleSetup setup) {
        // Keys are a user id and a policy code joined by a colon, as the tests read them. The cast
        // is unchecked because the state holds values of any type.
        return (Map<String, String>) setup.server.state.get(RoutesServices.CONTACTS);
    }

    @Test
    public void theSmsAndEmailSwitchesGiveThePoliciesTheNumberAndAddress() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            policySettings(setup, "01012345678");
            NXPAdInformationItem sms = turnSms(setup);
            // The SMS switch stores the number under policy 2505, and the e-mail switch below
            // stores the address under -2.
            setup.waitFor(() -> "01012345678".equals(kept(setup).get("9101:2505")));
            NXPAdInformationItem email = turn(setup, 4);
            setup.waitFor(() -> "player@example.com".equals(kept(setup).get("9101:-2")));
            assertTrue(sms.isChecked() && email.isChecked());
        }
    }

    @Test
    public void noNumberOnTheDeviceOrARefusingPushServerTurnsTheSwitchBack() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            policySettings(setup, null);
            NXPAdInformationItem sms = turnSms(setup);
            setup.waitFor(() -> "Phone number not using msg".equals(ShadowToast.getTextOfLatestToast()));
            // Runs the main-looper work due in the next 200 ms before the switch is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(sms.isChecked());
            assertTrue(kept(setup).isEmpty());

            // With the push policy route answering errorCode -1, the ad switch fails as well: an
            // alert shows "Push sms error" and the switch goes back.
            setup.server.on("/push/v2/policy", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> JsonParser.parseString(
                    "{errorCode:-1,errorText:'refused',errorDetail:''}").getAsJsonObject());
            NXPAdInformationItem ad = turn(setup, 1);
            setup.waitFor(() -> setup.shown(R.id.alert_text_contents) != null);
            assertEquals("Push sms error", ((TextView) setup.shown(R.id.alert_text_contents)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(ad.isChecked());
        }
    }
}
