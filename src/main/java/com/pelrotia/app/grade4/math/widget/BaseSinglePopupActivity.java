/*
 * Base screen for a popup that edits one text value. It inflates a shared layout with a summary, a
 * text field and extra text, shows the soft keyboard, and wires a save button next to the close
 * button. Subclasses fill in the views in setupViews, which runs last in onCreate after every
 * field has been found. onSave decides whether the entered text is accepted, and only a true
 * result closes the popup.
 */
package com.pelrotia.app.grade4.math.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.util.KeyboardUtil;
import com.pelrotia.app.grade4.math.util.display.FontUtils;

abstract public class BaseSinglePopupActivity extends CloseableActivity implements View.OnClickListener {

	protected EditText textField;
	protected TextView summary, extraText;
	protected ButtonColorFilter saveButton;

	abstract protected void setupViews();

	@Override
	protected void setupCloseButton() {
		super.setupCloseButton();
		saveButton = (ButtonColorFilter) findViewById(R.id.imageButtonSave);
		saveButton.setOnClickListener(this);
	}
	
	/**
	 * Return true to close the popup; false keeps it open with the text as typed.
	 */
	abstract protected boolean onSave(String stringValue);
	
	@Override
	public void finish() {
		// Hiding the keyboard here covers both close paths shown, since back press and a
		// successful save each go through finish.
		KeyboardUtil.hideKeyboard(this, textField);
		super.finish();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_textfield_popup);
		summary = (TextView) findViewById(R.id.summary);
		textField = (EditText) findViewById(R.id.textField);
		int inputType = textField.getInputType();
		// Adds the no-suggestions flag to whatever input type the layout set, keeping its other
		// flags.
		textField.setInputType(inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		textField.requestFocus();
		extraText = (TextView) findViewById(R.id.extraText);
		setupCloseButton();
		// Requests the soft keyboard as the window opens, matching the focus request on the text
		// field above.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setupViews();
	}
	@Override
	protected void onResume() {
		summary.setTypeface(FontUtils.getTypeface()); 
		super.onResume();
	}
	@Override
	public void onSingleClick(View v) {
		// The base click handling runs first; a save tap then passes the field's current text to
		// onSave.
		super.onSingleClick(v);
		if (v.getId() == R.id.imageButtonSave) {
			if(onSave(textField.getText().toString())){
				finish();
			}
		}
	}
}
