/*
 * A read-only text field, since getDefaultEditable returns false, with a white background and text
 * aligned to the top. Its long-press context menu gets one extra item, and each time the menu is
 * built the current selection is written to the debug log under the tag "menu".
 */
package com.bribetia.comp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.widget.EditText;

public class CustChooseTextView extends EditText {

	public CustChooseTextView(Context context) {
		super(context);
		initialize();
	}

	public CustChooseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CustChooseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		setGravity(Gravity.TOP);
		setBackgroundColor(Color.WHITE);
	}

	private int off;

	/**
	 * The extra item comes after the entries the base class adds and is added by title alone, with
	 * no id or group.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		menu.add("翻译");
		final int start = this.getSelectionStart();
		final int end = this.getSelectionEnd();
		// Logs the selected text; a reversed selection (start after end) is read in order.
		Log.d("menu", this.getText().toString().substring(Math.min(start, end), Math.max(start, end)));

	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

}
