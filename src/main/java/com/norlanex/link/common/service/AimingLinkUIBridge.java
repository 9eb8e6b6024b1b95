/*
 * Adapts AimingLinkDialogs to the bridge's own callback interfaces. For alerts, closing the dialog
 * is reported as onConfirm. For confirm dialogs, yes and no are forwarded unchanged and the
 * message text is tinted with textColor.
 */
package com.norlanex.link.common.service;

import android.app.Activity;

import com.norlanex.link.common.AimingLinkDialogs;

public class AimingLinkUIBridge {
    public static AimingLinkUIBridge createInstance() {
        return new AimingLinkUIBridge();
    }

    public void showAlertDialog(Activity activity, String title, String message, ShowAlertDialogCallback callback) {
        // onConfirm fires on the close button and on cancel alike, because the underlying alert
        // maps both to onOk.
        AimingLinkDialogs.showMessageDialogWithCallback(activity, title, message, new AimingLinkDialogs.OkCallback() {
            @Override
            public void onOk() {
                callback.onConfirm();
            }
        });
    }

    /**
     * A cancelled confirm dialog reaches callback.onNo, so callers get one answer per dialog.
     */
    public void showConfirmDialog(Activity activity, String title, String message, String yes, String no, int textColor, ShowConfirmDialogCallback callback) {
        AimingLinkDialogs.showConfirmDialog(activity, title, message, yes, no,
                new AimingLinkDialogs.ConfirmCallback() {
                    @Override
                    public void onYes() {
                        callback.onYes();
                    }

                    @Override
                    public void onNo() {
                        callback.onNo();
                    }
                }, textColor
        );
    }

    public interface ShowAlertDialogCallback {
        void onConfirm();
    }

    public interface ShowConfirmDialogCallback {
        void onYes();
        void onNo();
    }
}
