/*
 * Binds the birth-date dialog fragment to the base controller by naming its class and request
 * code, and holds the listener that callers set and read back.
 */
package com.norlanex.link.purchase.inputage.impl;

import android.app.Activity;

import com.norlanex.link.common.dialog.BaseController;
import com.norlanex.link.purchase.dialog.BirthDialogFragment;
import com.norlanex.link.purchase.inputage.InputAgeContract;

public class InputAgeController extends BaseController<BirthDialogFragment> implements InputAgeContract
{

    /** リスナー */
    private InputAgeListener listener;

    @Override
    protected Class<BirthDialogFragment> getDialogClass()
    {
        return BirthDialogFragment.class;
    }

    @Override
    protected int getRequestCode()
    {
        // Request code that the base class uses for this dialog.
        return 1236;
    }

    @Override
    public InputAgeListener getListener()
    {
        return listener;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Links the fragment back to this controller and registers it as the shared fragment
        // instance before the base attach runs, so both are already set when the base class
        // proceeds.
        getDialogFragment().setController(this);
        BirthDialogFragment.setInstance(getDialogFragment());
        super.onAttach(activity);
    }

    @Override
    public void setListener(InputAgeListener listener)
    {
        this.listener = listener;
    }
}
