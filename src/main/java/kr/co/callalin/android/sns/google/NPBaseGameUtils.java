package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Static dialog helpers for Google Play games sign-in and connection errors; every method needs a
 * live Activity to build its dialogs.
 */
public class NPBaseGameUtils {

    /**
     * Show a {@link Dialog} with an 'OK' button that wil dismiss the dialog.
     *
     * @param activity The parent {@link Activity}.
     * @param message  The message to display to the user.
     */
    public static Dialog makeSimpleDialog(Activity activity, String message) {
        return (new AlertDialog.Builder(activity)).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * Show a {@link Dialog} with an 'OK' button that wil dismiss the dialog.
     *
     * @param activity The parent {@link Activity}.
     * @param title    The title of the {@link Dialog}.
     * @param message  The message to display to the user.
     * @return The {@link Dialog} instance.
     */
    public static Dialog makeSimpleDialog(Activity activity, String title, String message) {
        return (new AlertDialog.Builder(activity)).setTitle(title).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * Show an {@link AlertDialog}.
     *
     * @param activity    The parent {@link Activity}.
     * @param message     The message to display to the user.
     */
    public static void showAlert(Activity activity, String message) {
        (new AlertDialog.Builder(activity)).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    /**
     * Resolve a connection failure from
     * {@link com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(ConnectionResult)}
     *
     * @param activity     The parent {@link Activity}.
     * @param client       The {@link GoogleApiClient} to reconnect if the resolution intent fails.
     * @param result       The ConnectionResult received by
     *                     onConnectionFailed.
     * @param requestCode  The request code to use when starting an Activity for resolution.
     * @param fallbackErrorMessage A generic error message to display if the failure can't be
     *                             resolved.
     * @return {@code true} if {@code resolveConnectionFailure} attempted to start a resolution,
     * {@code false} otherwise.
     */

    public static boolean resolveConnectionFailure(Activity activity,
                                                   GoogleApiClient client,
                                                   ConnectionResult result,
                                                   int requestCode,
                                                   String fallbackErrorMessage) {
        // With a resolution, the activity's onActivityResult gets requestCode; if the intent can't
        // be sent, the client reconnects and false is returned.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                client.connect();
                return false;
            }
        } else {
            // Not recoverable error, show dialog with either reported message or fallback error
            // message.
            Dialog d = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                    activity, requestCode);
            // getErrorDialog may return null for codes it has no dialog for, so the fallback
            // message is shown in that case.
            if (d != null) {
                d.show();
            } else {
                // no built-in dialog: show the fallback error message
                showAlert(activity, fallbackErrorMessage);
            }

            return false;
        }
    }

    /**
     * Helper to show and error from onActivityResult.
     * @param activity The parent activity.
     * @param requestCode The request code.
     * @param actResp The response code.
     * @param errorDescription The user facing error description.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
                                               int errorDescription) {
        // A null activity returns early, because every branch below builds a dialog on the
        // activity.
        if (activity == null) {
            Log.e("NPBaseGameUtils","*** No Activity. Can't show failure dialog!");
            return;
        }
        Dialog errorDialog;

        // These response codes each get a fixed "[TOY]" message, and any other code falls back to
        // a Play services availability dialog.
        switch (actResp) {
            case 10004:
                errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_APP_MISCONFIGURED");
                break;

            case 10002:
                errorDialog = makeSimpleDialog(activity, "[TOY] SIGN_IN_FAILED");
                break;
            case 10003:
                errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_LICENSE_FAILED");
                break;
            default:
                // No meaningful Activity response code, so generate default Google
                // Play services dialog
                final int errorCode = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(activity);;
                // When Play services is available the error code carries no error and no dialog is
                // returned, so the fallback branch shows errorDescription.
                errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity,
                        errorCode, requestCode, null);
                if (errorDialog == null) {
                    // get fallback dialog
                    Log.e("BaseGamesUtils",
                            "No standard error dialog available. Making fallback dialog.");
                    // errorDescription is a string resource id in this overload and is resolved
                    // through the activity.
                    errorDialog = makeSimpleDialog(activity,
                            activity.getString(errorDescription));
                }
        }
        errorDialog.show();
    }

    /**
     * Helper to show and error from onActivityResult.
     * @param activity The parent activity.
     * @param requestCode The request code.
     * @param actResp The response code.
     * @param errorDescription The user facing error description.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
                                               String errorDescription) {
        if (activity == null) {
            Log.e("NPBaseGameUtils","*** No Activity. Can't show failure dialog!");
            return;
        }
        Dialog errorDialog;

        // Same mapping as the overload that takes a resource id, except that the fallback message
        // is used as it is given.
        switch (actResp) {
            case 10004:
                errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_APP_MISCONFIGURED");
                break;

            case 10002:
                errorDialog = makeSimpleDialog(activity, "[TOY] SIGN_IN_FAILED");
                break;
            case 10003:
                errorDialog = makeSimpleDialog(activity, "[TOY] RESULT_LICENSE_FAILED");
                break;
            default:
                // No meaningful Activity response code, so generate default Google
                // Play services dialog
                final int errorCode = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(activity);;
                errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity,
                        errorCode, requestCode, null);
                if (errorDialog == null) {
                    // get fallback dialog
                    Log.e("BaseGamesUtils",
                            "No standard error dialog available. Making fallback dialog.");
                    errorDialog = makeSimpleDialog(activity, errorDescription);
                }
        }
        errorDialog.show();
    }

    /**
     * Verify that the sample was changed according to the setup instructions before launch. Shows a
     * single dialog listing the problems if the sample was not setup correctly.
     *
     * @param activity      The parent {@link Activity}.
     * @param stringIds     The id's of the string resources that should be customized.
     * @return {@code true} if the sample verification passed, {@code false} otherwise.
     */
    public static boolean verifySampleSetup(Activity activity, int... stringIds) {
        StringBuilder problems = new StringBuilder();
        problems.append("The following set up problems were found:\n\n");

        boolean problemFound = false;

        String packageName = activity.getPackageName();
        // A package name still under com.google.example.games counts as an unchanged sample setup.
        if (packageName.startsWith("com.google.example.games")) {
            problemFound = true;
            problems.append("- Package name cannot be com.google.*. You need to change the " +
                    "sample's package name to your own package.").append("\n");
        }

        for (int resourceId : stringIds) {
            // The check is case-insensitive; the first placeholder found stops the loop, so the
            // message is added only once.
            if (activity.getString(resourceId).toLowerCase().contains("replaceme")) {
                problems.append("- You must replace all placeholder IDs in the ids.xml file by" +
                        " your project's IDs.").append("\n");
                problemFound = true;
                break;
            }
        }

        // Every problem found is listed in a single alert, and false is returned without stopping
        // the caller.
        if (problemFound) {
            problems.append("\n\nThese problems may prevent the app from working properly.");
            showAlert(activity, problems.toString());
            return false;
        }

        return true;
    }
}
