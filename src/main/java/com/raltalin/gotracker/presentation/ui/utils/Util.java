/*
 * Collects static UI helpers: fullscreen mode, Bluetooth UUID expansion, relative date text, a
 * Google Maps install check, layout direction, and a set of dialogs. The dialog methods differ
 * only in texts, cancelability and listeners. Each one funnels into buildAndShowDialog, directly
 * or through showAlertDialog, and that method adds only the parts it was given. showLoadingDialog
 * is the exception: it returns a ProgressDialog that the caller must keep and later pass to
 * dismissLoadingDialog.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;

import com.raltalin.gotracker.R;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Util {

    public static void hideSystemUi(AppCompatActivity activity) {
        // Sets both the decor view's fullscreen visibility flag and the window's fullscreen layout
        // flag.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Expands a short Bluetooth UUID onto the Bluetooth base UUID.
    public static UUID uuidFromShortId(int id) {
        // %08X writes id as eight uppercase hex digits, zero-padded, and Locale.US keeps them
        // ASCII; a negative int prints as its unsigned 32-bit value. Example: 0x180F gives
        // 0000180F-0000-1000-8000-00805F9B34FB.
        return UUID.fromString(String.format(Locale.US, "%08X-0000-1000-8000-00805F9B34FB", id));
    }

    public static String formatRelativeDateTime(Context context, Date date) {
        // The minimum resolution is a day and the transition is a week. Times within a week get a
        // relative day phrase, and older ones get a date without the year; the time follows in
        // both cases.
        return DateUtils.getRelativeDateTimeString(context, date.getTime(),
                DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_NO_YEAR)
                .toString();
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            // The lookup throws NameNotFoundException when no package with that name is visible,
            // and that case is reported as false.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void checkLocationServices(AppCompatActivity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, and nothing is shown when it is on. Unlike
        // LocationServicesEnableRequest, the dialog opens the settings screen with startActivity,
        // so no result comes back.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationServicesDialog(activity);
        }
    }

    /**
     * Not cancelable, so the user must pick: the positive button opens location settings and the
     * negative one cancels the dialog.
     */
    private static void showLocationServicesDialog(final AppCompatActivity activity) {
        buildAndShowDialog(activity,
                false,
                null,
                activity.getString(R.string.location_services_warning),
                activity.getString(R.string.location_services_yes),
                null,
                activity.getString(R.string.location_services_no),
                (dialog, which) -> {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(myIntent);
                },
                null,
                (dialog, which) -> dialog.cancel());
    }

    public static void showGoogleMapsAvailableDialog(Context context) {
        showAlertDialog(
                context,
                context.getString(R.string.map_palace_warning_title),
                context.getString(R.string.main_google_maps_available_dialog_text),
                context.getString(android.R.string.ok));
    }

    public static void showInstallMapsDialog(Context context) {
        // Passes only the message: not cancelable, no title, and no button texts or listeners, so
        // buildAndShowDialog adds no buttons.
        buildAndShowDialog(context,
                false,
                null,
                context.getString(R.string.warning_install_maps),
                null,
                null,
                null,
                null,
                null,
                null);
    }

    public static void showShareMapWarningDialog(Context context) {
        showAlertDialog(
                context,
                context.getString(R.string.main_share_map_warning_title),
                context.getString(R.string.main_share_map_warning_text),
                context.getString(android.R.string.ok));
    }

    public static ProgressDialog showLoadingDialog(Context context) {
        // The spinner style and setCancelable(false) keep it on screen until dismissLoadingDialog
        // is called with the returned dialog.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.mail_share_map_loading_dialog_text));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissLoadingDialog(ProgressDialog progressDialog) {
        // Accepts null and skips dialogs already closed, so it can be called more than once.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showSafeLocationDialog(Context context) {
        showAlertDialog(
                context,
                context.getString(R.string.main_safe_location_dialog_title),
                context.getString(R.string.main_safe_location_dialog_message),
                context.getString(R.string.main_safe_location_dialog_positive_button_name));
    }

    public static void showCustomTagSettingsDialog(
            Context context,
            DialogInterface.OnClickListener functionsButtonListener,
            DialogInterface.OnClickListener changeSoundButtonListener) {
        String title = context.getString(R.string.custom_tag_settings_dialog_title);
        String message = context.getString(R.string.custom_tag_settings_dialog_text);
        // The positive button uses the platform cancel label and gets a null listener, so it only
        // closes the dialog.
        String okButtonText = context.getString(android.R.string.cancel);
        String functionsButtonText = context.getString(R.string.custom_tag_settings_dialog_disable);
        String changeSoundButtonText = context.getString(R.string.custom_tag_settings_dialog_change_sound);

        buildAndShowDialog(
                context,
                false,
                title,
                message,
                okButtonText,
                functionsButtonText,
                changeSoundButtonText,
                null,
                changeSoundButtonListener,
                functionsButtonListener);
    }


    public static void showTagFunctionWarningDialog(
            Context context,
            DialogInterface.OnClickListener yesButtonListener,
            DialogInterface.OnClickListener noButtonListener) {
        // Not cancelable, so the dialog is left only through the yes or no button, each running
        // its listener.
        buildAndShowDialog(
                context,
                false,
                context.getString(R.string.tag_function_warning_dialog_title),
                context.getString(R.string.tag_function_warning_dialog_message),
                context.getString(R.string.tag_function_warning_dialog_yes),
                null,
                context.getString(R.string.tag_function_warning_dialog_no),
                yesButtonListener,
                null,
                noButtonListener);
    }

    private static void showAlertDialog(Context context, String title, String message, String okButtonText) {
        // Cancelable, with a single positive button and a null listener, so a back press or the
        // button just closes it.
        buildAndShowDialog(
                context,
                true,
                title,
                message,
                okButtonText,
                null,
                null,
                null,
                null,
                null);
    }

    private static void buildAndShowDialog(
            Context context,
            boolean cancelable,
            String title,
            String message,
            String positiveButtonText,
            String neutralButtonText,
            String negativeButtonText,
            DialogInterface.OnClickListener positiveButtonListener,
            DialogInterface.OnClickListener neutralButtonListener,
            DialogInterface.OnClickListener negativeButtonListener) {
        // Each part is added only when its text is non-null, except the neutral button, which is
        // keyed on its listener. A neutral text with a null listener is dropped, while positive
        // and negative buttons appear even with null listeners and then only close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener);
        }
        if (neutralButtonListener != null) {
            builder.setNeutralButton(neutralButtonText, neutralButtonListener);
        }
        builder.show();
    }

    public static void applyLayoutDirection(View view) {
        // Only the RTL case changes anything; in an LTR configuration the view's text direction is
        // left as it is.
        int layoutDirection = view.getContext().getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            view.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
    }
}
