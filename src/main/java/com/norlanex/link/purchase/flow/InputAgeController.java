/*
 * Creates an age-input contract from the factory, attaches a listener that maps its onComplete
 * result onto the bridge callback, and shows it on the given activity.
 */
package com.norlanex.link.purchase.flow;

import android.app.Activity;

import com.norlanex.link.purchase.inputage.InputAgeContract;
import com.norlanex.link.purchase.inputage.InputAgeFactory;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;

/**
 * Input age controller.
 */
public class InputAgeController {

	/** Factory of the age input contract. */
	private InputAgeFactory factory;

	public InputAgeController(InputAgeFactory factory) {
		this.factory = factory;
	}

	/**
	 * Show inputAge feature.
	 */
	public void showInputAge(Activity activity, final AimingLinkPurchaseBridge.InputAgeCallback callback) {
		InputAgeContract.InputAgeListener inputAgeListener = new InputAgeContract.InputAgeListener() {
			@Override
			public void onComplete(int birthYear, int birthMonth) {
				// If year is 0, user has canceled a process.
				if (birthYear == 0) {
					callback.onCancel();
				} else {
					callback.onComplete(birthYear, birthMonth);
				}
			}
		};

		InputAgeContract contract = factory.createContract();
		contract.setListener(inputAgeListener);
		contract.show(activity);
	}

}
