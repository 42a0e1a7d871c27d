package com.callalin.example;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.callalin.npaccount.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NPAccount;

/**
 * Part B's jobs in the example: what a provider's sign-in answered, as printable data, and the
 * user's part on the e-mail sign-in screens (typing the address and password given as input).
 */
final class PartBUser {
    private PartBUser() { }

    /** A provider's answer: code, text and the bundle's entries. */
    static Map<String, Object> answer(int code, String text, Bundle bundle) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", code);
        answer.put("errorText", text);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                answer.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return answer;
    }

    /**
     * Signs in with e-mail as the user would: types the address on the check screen, then the
     * password on the sign-in or sign-up screen that follows. A screen that refuses the input
     * ends the job with its message.
     */
    static void emailLogin(ExampleGame game, NPAccount account, String input, NPAuthListener listener) {
        String[] parts = input.split(",", 2);
        String address = parts[0].trim();
        String password = parts.length > 1 ? parts[1] : "";
        game.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                View screen = f.getView();
                if (screen == null) {
                    return;
                }
                if (screen.findViewById(R.id.btContinue) != null) {
                    type(game, screen, R.id.etEmailInput, address, R.id.btContinue);
                } else if (screen.findViewById(R.id.btSignUp) != null) {
                    type(game, screen, R.id.etPasswordInput, password, R.id.btSignUp);
                } else if (screen.findViewById(R.id.btLogin) != null) {
                    type(game, screen, R.id.etPasswordInput, password, R.id.btLogin);
                }
            }
        }, false);
        account.loginWithProvider(NXToyLoginType.LoginTypeEmail.getValue(), listener);
    }

    /**
     * Signs in with Line; the LINE app's part (here: the user signs in as the account given as
     * input, "userId,displayName") comes back to the game as an activity result, which the game
     * hands to NPAccount as usual. 94000 is the request code NXPLine starts the LINE app with.
     */
    static void lineLogin(ExampleGame game, NPAccount account, String input, NPAuthListener listener) {
        String[] parts = input.split(",", 2);
        account.loginWithProvider(NXToyLoginType.LoginTypeLine.getValue(), listener);
        Intent answer = new Intent()
                .putExtra(LineLoginApi.EXTRA_CHANNEL_ID, NXPApplicationConfigManager.getInstance().getLineLoginChannelId())
                .putExtra(LineLoginApi.EXTRA_USER_ID, parts[0].trim())
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, parts.length > 1 ? parts[1].trim() : parts[0].trim())
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString());
        game.onActivityResult(94000, Activity.RESULT_OK, answer);
    }

    private static void type(ExampleGame game, View screen, int input, String text, int button) {
        NXInputEditView edit = screen.findViewById(input);
        game.print("user types", text);
        edit.editText.setText(text);
        screen.findViewById(button).performClick();
        String refused = ((TextView) edit.findViewById(R.id.tvMessageArea)).getText().toString();
        if (!refused.isEmpty()) {
            game.done("refused", refused);
        }
    }
}
