package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * Stand-in for the cocos2d-x edit box dialog: the title and an EditText holding the content,
 * limited to maxLength.
 */
public class Cocos2dxEditBoxDialog extends Dialog {
	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode,
			int inputFlag, int returnType, int maxLength) {
		super(context);
		setTitle(title);
		EditText input = new EditText(context);
		if (maxLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		input.setText(content);
		setContentView(input);
	}
}
