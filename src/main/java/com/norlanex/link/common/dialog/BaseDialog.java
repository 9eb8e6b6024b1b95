/*
 * Base for wrappers around a DialogFragment subclass. The fragment is created reflectively from
 * getDialogClass when the object is built, and show displays it under getFragmentTag with the
 * subclass's request code.
 */
package com.norlanex.link.common.dialog;

import android.app.Activity;
import android.app.DialogFragment;

public abstract class BaseDialog<T extends DialogFragment> {

    /**
     * This runs inside the base constructor, before subclass fields are set, so getDialogClass
     * must not rely on subclass state.
     */
    private T dialogFragment = createDialogFragment();

    private T createDialogFragment() {
        try {
            return getDialogClass().newInstance();
        } catch (Exception e) {
            // newInstance needs an accessible no-argument constructor; any reflective failure is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    protected abstract Class<T> getDialogClass();

    public void show(Activity activity) {
        dialogFragment.setTargetFragment(null, getRequestCode());

        dialogFragment.show(activity.getFragmentManager(), getFragmentTag());
    }

    protected String getFragmentTag() {
        return "dialog";
    }

    protected abstract int getRequestCode();

    protected T getDialogFragment() {
        return dialogFragment;
    }
}
