/*
 * Builds and shows AlertDialogs on an Activity and logs each step through AimingLinkLogger. The
 * one-button alert calls OkCallback.onOk whether its close button is pressed or it is cancelled.
 * The two-button confirm maps yes to onYes and maps both no and cancel to onNo. The public methods
 * resolve resource ids or apply a message text color, then call the private builders, which show
 * the dialog before returning it.
 */
package com.norlanex.link.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.norlanex.link.R;

public class AimingLinkDialogs {
    /**
     * callback must be non-null, because the button handler and the cancel handler both call it.
     */
    private static Dialog createAlertDialog(final Activity activity, final String title, final String message, final OkCallback callback){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        // The close label comes from the library's string resources, so it follows the device
        // locale.
        String str_ok = activity.getString(R.string.linklib_errordialog_close);

        dialogBuilder.setPositiveButton(str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AimingLinkLogger.info("LinkLib_Dialog", title + ": OK button clicked!");

                // Dismisses before running the callback, whereas the confirm dialog calls back
                // first and dismisses afterwards.
                dialog.dismiss();
                callback.onOk();
            }
        });

        // Cancelling, for example with the back key, counts as OK, so the caller's callback runs
        // however the alert closes.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AimingLinkLogger.info("LinkLib_Dialog", title + ": CANCEL(NO) clicked!");

                dialogInterface.dismiss();
                callback.onOk();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The message TextView exists only once show has built the dialog's content, so this
        // lookup must come after show.
        TextView messageview = dialog.findViewById(android.R.id.message);
        messageview.setTextSize(16);
        messageview.setGravity(Gravity.CENTER_HORIZONTAL);

        AimingLinkLogger.info("LinkLib_Dialog", "Show alert dialog: " + title);
        return dialog;
    }

    /**
     * Unlike the alert, this leaves the message styling to the caller; showConfirmDialog applies
     * it through setDialogTextColor.
     */
    private static Dialog createConfirmDialog(final Activity activity, final String title, final String message, final String YesText, final String NoText, final ConfirmCallback callback) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        dialogBuilder.setPositiveButton(YesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AimingLinkLogger.info("LinkLib_Dialog", title + ": OK(YES) button clicked!");

                // The callback runs while the dialog is still open, and the dismiss follows it.
                callback.onYes();
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(NoText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AimingLinkLogger.info("LinkLib_Dialog", title + ": CANCEL(NO) button clicked!");

                callback.onNo();
                dialogInterface.dismiss();
            }
        });

        // Cancelling is treated as a No answer, so callers always get exactly one of onYes or
        // onNo.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AimingLinkLogger.info("LinkLib_Dialog", title + ": CANCEL(NO) button clicked!");

                callback.onNo();
                dialogInterface.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        AimingLinkLogger.info("LinkLib_Dialog", "Show confirm dialog: " + title);
        return dialog;
    }

    /**
     * Resolves the title and both button labels from resource ids, takes the message as given, and
     * sets no text color or message styling.
     */
    public static void showConfirmDialogById(final Activity activity, final int title, final String message, final int YesText, final int NoText, final ConfirmCallback callback) {
        createConfirmDialog(activity, activity.getString(title), message, activity.getString(YesText), activity.getString(NoText), callback);
    }

    /**
     * color is an ARGB color int applied to the message text once the dialog is showing.
     */
    public static void showConfirmDialog(final Activity activity, final String title, final String message, final String YesText, final String NoText, final ConfirmCallback callback, final int color) {
        setDialogTextColor(createConfirmDialog(activity, title, message, YesText, NoText, callback), color);
    }

    /**
     * Passes a no-op callback so that the builder's handlers always have a target to call.
     */
    public static void showMessageDialog(final Activity activity, final String title, final String message) {
        createAlertDialog(activity, title, message, new OkCallback() {
            @Override
            public void onOk() {
                // nop
            };
        });
    }

    /**
     * callback runs on the close button and on cancel alike.
     */
    public static void showMessageDialogWithCallback(final Activity activity, final String title, final String message, final OkCallback callback) {
        createAlertDialog(activity, title, message, callback);
    }

    /**
     * Needs a dialog that is already shown, because it looks up the message view;
     * createConfirmDialog returns one that is.
     */
    private static void setDialogTextColor(final Dialog dialog, final int color) {
        TextView messageview = dialog.findViewById(android.R.id.message);
        messageview.setTextSize(16);
        messageview.setGravity(Gravity.CENTER_HORIZONTAL);
        messageview.setTextColor(color);
    }

    /**
     * Receives exactly one answer per confirm dialog: yes, or no, which covers cancel too.
     */
    public interface ConfirmCallback {
        void onYes();
        void onNo();
    }

    /**
     * Called once when an alert is closed by its button or cancelled.
     */
    public interface OkCallback {
        void onOk();
    }
}
