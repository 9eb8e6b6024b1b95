/*
 * Shows a full-screen year and month picker for a birth date and reports the choice through the
 * controller's listener as onComplete(year, month). OK parses both pickers, rejects a blank entry
 * with a message, and asks for confirmation before reporting; close or cancel report (0, 0)
 * instead. setController must be called before any of these events can fire, since each path
 * dereferences controller.
 */
package com.norlanex.link.purchase.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norlanex.link.R;
import com.norlanex.link.common.AimingLinkDialogs;
import com.norlanex.link.common.AimingLinkLogger;
import com.norlanex.link.purchase.inputage.InputAgeContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthDialogFragment extends DialogFragment {
	private final String logTag = "LinkLib";
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private InputAgeContract controller;

	/**
	 * Static slot for the fragment currently shown; onDismiss clears it only while it still points
	 * to this fragment, so a newer fragment set in the meantime is kept.
	 */
	private static BirthDialogFragment instance;

	public static void setInstance(BirthDialogFragment fragment) {
		instance = fragment;
	}
	public void setController(InputAgeContract c){
		controller =c;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		AimingLinkLogger.info(logTag, "BirthDialogFragment onCancel");
		// A back press or an outside touch ends here; a year of 0 stands for no choice, matching
		// what the close button sends.
		controller.getListener().onComplete(0, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity(), android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog);
		// requestFeature must run before setContentView, because the platform rejects feature
		// requests once content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView( R.layout.linklib_dialog_birth);
		AimingLinkLogger.info(logTag, "Show BirthDialogFragment.");
		// A transparent window background, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tv= dialog.findViewById(R.id.linklib_fragment_dialog_birth_message);
		tv.setText( getString(R.string.linklib_birth, "\u5e7b\u9b54\u77f3") );

		final NumberPicker yearPicker = dialog.findViewById(R.id.linklib_fragment_dialog_birth_year_picker);
		final NumberPicker monthPicker = dialog.findViewById(R.id.linklib_fragment_dialog_birth_month_picker);

		final int currentYear = getCurrentYear();
		final int baseYear = 1900;
		final int adultBirthYear = currentYear - 20;

		// この数値の集合をyearPickerの項目に設定します。
		List<String> listYear = new ArrayList<String>();
		for( int year = baseYear; year < adultBirthYear; year++ ) {
			String year_str = "" + year;
			listYear.add(year_str);
		}

		listYear.add(" ");
		// With current year C, the list is 1900 .. C-21 (C-1920 entries), then the blank at index
		// C-1920, then C-20 .. C; the wheel starts on the blank, between the adult and the
		// under-twenty years.
		int yearPickerInitPos = listYear.size() - 1;

		for( int year = adultBirthYear; year <= currentYear; year++ ) {
			String year_str = "" + year;
			listYear.add(year_str);
		}

		yearPicker.setMinValue(0);
		yearPicker.setMaxValue(listYear.size()-1);

		yearPicker.setValue(yearPickerInitPos);
		// The array length equals maxValue - minValue + 1, which NumberPicker requires of
		// displayed values.
		yearPicker.setDisplayedValues( listYear.toArray(new String[1]) );
		yearPicker.setWrapSelectorWheel(true);
		// Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
		// rather than typed.
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


		List<String> listMonth = new ArrayList<String>();
		// Index 0 is a blank, so picker value n shows month n for 1 to 12.
		listMonth.add(" ");
		for( int month = 1; month <=12; month++ ) {
			String month_str = "" + month;
			listMonth.add( month_str );
		}

		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(12);

		monthPicker.setValue(0);
		monthPicker.setDisplayedValues( listMonth.toArray(new String[1]) );
		monthPicker.setWrapSelectorWheel(true);
		monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		//OKボタン
		dialog.findViewById(R.id.linklib_fragment_dialog_birth_ok_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AimingLinkLogger.info(logTag, "BirthDialogFragment: OK button clicked!");

						// Reads the label, not the index: the blank entry fails to parse, shows
						// the invalid-input message and leaves the dialog open.
						String year_str = yearPicker.getDisplayedValues()[ yearPicker.getValue()];
						try {
							selectedYear = Integer.parseInt(year_str);
						} catch (NumberFormatException e) {
							AimingLinkDialogs.showMessageDialog(getActivity(),
									getString(R.string.linklib_birth_invalid_title),
									getString(R.string.linklib_birth_invalid_message));
							return;
						}

						String month_str = monthPicker.getDisplayedValues()[ monthPicker.getValue()];
						try {
							selectedMonth = Integer.parseInt(month_str);
						} catch (NumberFormatException e) {
							AimingLinkDialogs.showMessageDialog(getActivity(),
									getString(R.string.linklib_birth_invalid_title),
									getString(R.string.linklib_birth_invalid_message));
							return;
						}

						// 選択された年と月をログ出力する
						AimingLinkLogger.info(logTag, "Year = " + selectedYear + ", Month = " + selectedMonth);

						String message = String.format(getActivity().getString(R.string.linklib_age_confirm_agree_message)
								, selectedYear, selectedMonth);
						AimingLinkDialogs.showConfirmDialogById(getActivity(),
								R.string.linklib_age_confirm_agree_title,
								message,
								R.string.linklib_yes,
								R.string.linklib_no,
								new AimingLinkDialogs.ConfirmCallback() {
									// Only a confirmed choice is reported; onNo leaves this dialog
									// open so the user can pick again.
									@Override
									public void onYes() {
										controller.getListener().onComplete(selectedYear, selectedMonth);
										dismiss();
									}

									@Override
									public void onNo() {

									}
								});
					}
				});
		//CLOSEボタン
		dialog.findViewById(R.id.linklib_fragment_dialog_birth_close_button)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AimingLinkLogger.info(logTag, "BirthDialogFragment: CANCEL button clicked!");
						// Close reports (0, 0) before dismissing, the same as a cancel.
						controller.getListener().onComplete(0, 0);
						dismiss();
					}
				});


		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		AimingLinkLogger.info(logTag, "BirthDialogFragment onDismiss");
		if (instance == this) {
			instance = null;
		}
	}

	private int getCurrentYear() {
		Calendar calendar = Calendar.getInstance();
		// The year of the device's default calendar, read at the moment the dialog is built.
		return calendar.get(Calendar.YEAR);
	}

}
