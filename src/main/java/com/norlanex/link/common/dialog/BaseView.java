/*
 * Declares one show operation for anything that can be displayed on an Activity.
 */
package com.norlanex.link.common.dialog;

import android.app.Activity;

public interface BaseView {

    void show(Activity activity);
}
