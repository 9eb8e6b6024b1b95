/*
 * Tests the two AimingLinkUIBridge dialogs on a plain Activity. For the alert, it checks how the
 * message and button look and that OK and back both fire its single callback. For the confirm
 * dialog, it checks that the message takes the given colour, that Yes maps to onYes, and that No
 * and back map to onNo. Each callback records a word in calls, checked in order at the end.
 */
package com.norlanex.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.norlanex.link.common.service.AimingLinkUIBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIBridgeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AimingLinkUIBridge bridge = AimingLinkUIBridge.createInstance();
    private final List<String> calls = new ArrayList<>();

    /**
     * Drains the main looper and returns the newest dialog as an AlertDialog; after clicks it is
     * called only for the draining, so queued callbacks run before the checks.
     */
    private AlertDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void alertDialogShowsCentredMessageAndConfirmsOnOkAndBack() {
        bridge.showAlertDialog(activity, "Notice", "Maintenance at noon", () -> calls.add("confirm"));
        AlertDialog dialog = shown();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Maintenance at noon", message.getText().toString());
        // The message is 16sp, so its pixel size is 16 times scaledDensity, e.g. 32 px at a
        // scaledDensity of 2.0.
        assertEquals(16f * activity.getResources().getDisplayMetrics().scaledDensity, message.getTextSize(), 0.01f);
        // Masking keeps only the horizontal gravity bits, so any vertical gravity set alongside
        // does not affect the check.
        assertEquals(Gravity.CENTER_HORIZONTAL, message.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(activity.getString(R.string.linklib_errordialog_close), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown();
        assertFalse(dialog.isShowing());

        bridge.showAlertDialog(activity, "Notice", "Again", () -> calls.add("confirm"));
        // Back does not just dismiss: it fires the same confirm callback as OK, giving the second
        // "confirm".
        shown().onBackPressed();
        shown();
        assertEquals(List.of("confirm", "confirm"), calls);
    }

    @Test
    public void confirmDialogColoursMessageAndAnswersYesNoAndBack() {
        AimingLinkUIBridge.ShowConfirmDialogCallback callback = new AimingLinkUIBridge.ShowConfirmDialogCallback() {
            @Override
            public void onYes() {
                calls.add("yes");
            }

            @Override
            public void onNo() {
                calls.add("no");
            }
        };
        bridge.showConfirmDialog(activity, "Buy", "Buy 100 gems?", "Buy", "Later", Color.RED, callback);
        AlertDialog dialog = shown();
        assertEquals(Color.RED, ((TextView) dialog.findViewById(android.R.id.message)).getCurrentTextColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown();

        bridge.showConfirmDialog(activity, "Buy", "Buy 100 gems?", "Buy", "Later", Color.RED, callback);
        shown().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shown();

        bridge.showConfirmDialog(activity, "Buy", "Buy 100 gems?", "Buy", "Later", Color.RED, callback);
        // Back counts as No, hence the final "no".
        shown().onBackPressed();
        shown();
        assertEquals(List.of("yes", "no", "no"), calls);
    }
}
