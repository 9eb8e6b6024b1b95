/*
 * Declares a view contract whose registered listener receives the entered year and month when
 * input completes.
 */
package com.norlanex.link.purchase.inputage;

import com.norlanex.link.common.dialog.BaseView;

public interface InputAgeContract extends BaseView
{
    void setListener(InputAgeListener listener);

    InputAgeListener getListener();

    interface InputAgeListener
    {
        void onComplete(int year, int month);
    }
}
