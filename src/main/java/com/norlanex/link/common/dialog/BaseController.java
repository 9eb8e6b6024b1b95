package com.norlanex.link.common.dialog;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * Controller of a dialog view. Maps its members onto {@link BaseDialog}: the fragment class is the
 * dialog class, the layout resource ID is the request code.
 */
public abstract class BaseController<T extends DialogFragment> extends BaseDialog<T> implements BaseView {

    protected abstract Class<T> getFragmentClass();

    protected abstract int getLayoutResId();

    @Override
    protected Class<T> getDialogClass() {
        return getFragmentClass();
    }

    @Override
    protected int getRequestCode() {
        return getLayoutResId();
    }

    protected T getFragment() {
        return getDialogFragment();
    }

    /**
     * Runs before the fragment is shown; subclasses link the fragment to themselves here.
     */
    public void onAttach(Activity activity) {
    }

    @Override
    public void show(Activity activity) {
        onAttach(activity);
        super.show(activity);
    }
}
