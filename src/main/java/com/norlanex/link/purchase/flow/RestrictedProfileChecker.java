/*
 * Fails a store check with GOOGLE_PLAY_PURCHASE_RESTRICTED when the current user may not modify
 * accounts, and otherwise reports success; the callback is called exactly once, synchronously.
 */
package com.norlanex.link.purchase.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;

import com.norlanex.link.common.AimingLinkBridgeResult;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;

public class RestrictedProfileChecker {

    public void checkRestrictedProfile(Activity activity, AimingLinkPurchaseBridge.StoreCallback callback) {
        boolean isRestricted = false;
        // UserManager.getUserRestrictions needs API 18, so older devices are never treated as
        // restricted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            UserManager restrictions = (UserManager) activity.getSystemService(Context.USER_SERVICE);
            Bundle restrictionInfo = restrictions.getUserRestrictions();
            // A missing key reads as false, which means unrestricted.
            isRestricted = restrictionInfo.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
        }

        if(isRestricted){
            callback.onFailure(AimingLinkBridgeResult.GOOGLE_PLAY_PURCHASE_RESTRICTED, "Restricted profile");
            return;
        }
        callback.onSuccess();
    }
}
