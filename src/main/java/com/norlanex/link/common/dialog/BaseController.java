package com.norlanex.link.common.dialog;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * Controller of a dialog view: a {@link BaseDialog} shown as a {@link BaseView}.
 */
public abstract class BaseController<T extends DialogFragment> extends BaseDialog<T> implements BaseView {

    /**
     * Runs before the fragment is shown; subclasses link the fragment to themselves here.
     */
    public void onAttach(Activity activity) {
    }

    @Override
    public void show(Activity activity) {
        // onAttach runs first so the fragment is linked to this controller before the base dialog
        // shows it.
        onAttach(activity);
        super.show(activity);
    }
}
