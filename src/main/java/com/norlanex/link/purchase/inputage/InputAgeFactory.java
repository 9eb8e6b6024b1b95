/*
 * Supplies the input-age contract by creating a new controller instance on each call to
 * createContract.
 */
package com.norlanex.link.purchase.inputage;

import com.norlanex.link.purchase.inputage.impl.InputAgeController;

public class InputAgeFactory
{
    public InputAgeFactory()
    {
    }

    public InputAgeContract createContract()
    {
        return new InputAgeController();
    }
}
