/*
 * Tests AimingLinkPurchaseBridge on a plain Activity. It covers the store-availability check with
 * and without a profile restriction, the birth-date dialog from invalid input through confirmation
 * or cancel, and the rejection of a license key that is not an RSA public key. The GameActivity
 * callback helpers turn each answer into a string in results, and each test compares that list as
 * a whole.
 */
package com.norlanex.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.util.Base64;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseBridgeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AimingLinkPurchaseBridge bridge = AimingLinkPurchaseBridge.createInstance();
    private final List<String> results = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the main looper after inputAge so the birth dialog is showing before it is returned
     * as the newest dialog.
     */
    private Dialog showBirthDialog() {
        bridge.inputAge(activity, GameActivity.ageCallback(results));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Drains after the click so the alert or callback it triggers exists before the test looks.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void storeIsAvailableUnlessTheProfileIsRestricted() {
        bridge.checkStoreAvailable(activity, GameActivity.storeCallback(results));
        // Setting DISALLOW_MODIFY_ACCOUNTS for the current user turns the second check's answer
        // from "ok" into GOOGLE_PLAY_PURCHASE_RESTRICTED.
        shadowOf(activity.getSystemService(UserManager.class))
                .setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
        bridge.checkStoreAvailable(activity, GameActivity.storeCallback(results));
        assertEquals(List.of("ok", "GOOGLE_PLAY_PURCHASE_RESTRICTED"), results);
    }

    @Test
    public void ageInputRejectsBlankAndCompletesAfterYes() {
        Dialog birth = showBirthDialog();
        // OK with the pickers untouched counts as invalid: an alert shows the invalid-birth
        // message, and dismissing it leaves the birth dialog open for another try.
        click(birth, R.id.linklib_fragment_dialog_birth_ok_button);
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.linklib_birth_invalid_message),
                ((TextView) invalid.findViewById(android.R.id.message)).getText().toString());
        invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(birth.isShowing());

        NumberPicker year = birth.findViewById(R.id.linklib_fragment_dialog_birth_year_picker);
        year.setValue(Arrays.asList(year.getDisplayedValues()).indexOf("1990"));
        ((NumberPicker) birth.findViewById(R.id.linklib_fragment_dialog_birth_month_picker)).setValue(5);
        click(birth, R.id.linklib_fragment_dialog_birth_ok_button);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.linklib_age_confirm_agree_message, 1990, 5),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // No on the confirmation returns to the birth dialog without any callback, so results
        // stays empty.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(birth.isShowing());
        assertTrue(results.isEmpty());

        // OK again reuses the picked 1990 and 5; Yes then closes the birth dialog and delivers
        // "1990/5".
        click(birth, R.id.linklib_fragment_dialog_birth_ok_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(birth.isShowing());
        assertEquals(List.of("1990/5"), results);
    }

    @Test
    public void ageInputIsCancelledByCloseButtonAndBack() {
        // The close button and a back press each cancel their own dialog, giving one onCancel
        // apiece.
        click(showBirthDialog(), R.id.linklib_fragment_dialog_birth_close_button);
        showBirthDialog().onBackPressed();
        idle();
        assertEquals(List.of("onCancel", "onCancel"), results);
    }

    @Test
    public void initializeRefusesAKeyThatIsNoRsaPublicKey() throws Exception {
        // These bytes are valid Base64 but not a key, so the failure is already in results when
        // initialize returns, with no looper draining.
        String notAKey = Base64.encodeToString("not an RSA public key".getBytes(), Base64.NO_WRAP);
        bridge.initialize(activity, notAKey, null, GameActivity.storeCallback(results));
        assertEquals(List.of("GOOGLE_PLAY_INCORRECT_PURCHASE_CONFIG"), results);
    }
}
