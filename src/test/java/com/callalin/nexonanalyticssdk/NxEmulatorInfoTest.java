/*
 * Checks NxEmulatorInfo.detectEmulator against device values set through Robolectric's
 * ShadowBuild. The @Before method makes the device look like a retail Samsung ARM phone. Each test
 * changes one thing from there (the build fingerprint, an installed activity, the ABI list or the
 * phone type) and compares the detected name with a constant of NxEmulatorInfo. addActivity
 * registers a main activity of a given package and category in the shadow package manager, so that
 * intent queries can find it.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.callalin.nexonanalyticssdk.feature.emulator.NxEmulatorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The emulator check on known device values. */
@RunWith(RobolectricTestRunner.class)
public class NxEmulatorInfoTest {
    private Context context;

    @Before
    public void phone() {
        context = RuntimeEnvironment.getApplication();
        // Every Build field is set before each test, so each test starts from the same phone
        // values and differs only in what it changes itself.
        ShadowBuild.setFingerprint("samsung/dm3qksx/dm3q:14/UP1A.231005.007/S918NKSU2BWJ4:user/release-keys");
        ShadowBuild.setModel("SM-S918N");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setProduct("dm3qksx");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("dm3q");
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        ShadowBuild.setRadioVersion("S918NKSU2BWJ4");
    }

    @Test
    public void aPhoneIsNoEmulator() {
        assertEquals(NxEmulatorInfo.VALUE_NO_EMULATOR, NxEmulatorInfo.getInstance().detectEmulator(context));
    }

    @Test
    public void anSdkImageWithoutKnownTracesIsAnUnknownEmulator() {
        // Only the fingerprint moves to an SDK image while the other values stay the phone's, and
        // the result is the unknown-emulator name, not a named emulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:14/UE1A.230829.036/10762838:userdebug/dev-keys");
        assertEquals(NxEmulatorInfo.NAME_EMULATOR_UNKNOWN, NxEmulatorInfo.getInstance().detectEmulator(context));
    }

    @Test
    public void theHomeLauncherNamesTheEmulator() {
        // A home activity of this package alone is enough to name the emulator, even with the ARM
        // phone values.
        addActivity("com.bluestacks.launcher", Intent.CATEGORY_HOME);
        assertEquals(NxEmulatorInfo.NAME_EMULATOR_BLUESTACKS, NxEmulatorInfo.getInstance().detectEmulator(context));
    }

    @Test
    public void anX86PhoneIsNamedByItsLauncherApps() {
        // With x86_64 as the only ABI, a launcher activity of this package names the emulator.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        addActivity("com.nox.app.launcher", Intent.CATEGORY_LAUNCHER);
        assertEquals(NxEmulatorInfo.NAME_EMULATOR_NOX, NxEmulatorInfo.getInstance().detectEmulator(context));
    }

    @Test
    public void aBasebandWithoutTelephonyIsAnEmulator() {
        // Telephony reports no phone type while the radio version stays set, and this mix is
        // detected as an unknown emulator.
        shadowOf(context.getSystemService(android.telephony.TelephonyManager.class))
                .setPhoneType(android.telephony.TelephonyManager.PHONE_TYPE_NONE);
        assertEquals(NxEmulatorInfo.NAME_EMULATOR_UNKNOWN, NxEmulatorInfo.getInstance().detectEmulator(context));
    }

    private void addActivity(String packageName, String category) {
        // The component is built from the package and a Main class name, and only the package is
        // varied by the tests.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // DEFAULT is added too, since intent queries made with MATCH_DEFAULT_ONLY only match
        // filters that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
