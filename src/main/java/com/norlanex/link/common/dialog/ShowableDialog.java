package com.norlanex.link.common.dialog;

import android.app.Activity;

public interface ShowableDialog {

    /**
     * Shows the dialog using the given activity.
     */
    void show(Activity activity);
}
