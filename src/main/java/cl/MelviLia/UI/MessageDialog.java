/*
 * Wraps a Dialog around the messagedialog layout: setTitle and setMessage fill its two text views,
 * and the two button setters share setButton, which routes a click to a DialogInterface listener
 * with the standard positive or negative code.
 */
package cl.MelviLia.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cl.MelviLia.R;

/**
 * A dialog with a title, a message and up to two buttons, each shown once it is set.
 */
public class MessageDialog extends Dialog {
	TextView mTitle;
	TextView mMessage;

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.messagedialog);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mMessage = (TextView) findViewById(R.id.dialog_message);
	}

	/**
	 * Overridden so the title lands in the layout's own title view rather than the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setMessage(CharSequence message) {
		mMessage.setText(message);
	}

	public void setMessageGravity(int gravity) {
		mMessage.setGravity(gravity);
	}

	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_button_ok, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_button_cancel, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * The button is looked up in the layout by id and made visible; a click passes this dialog and
	 * the button code to the listener, and nothing here dismisses the dialog, so the listener has
	 * to do that when needed.
	 */
	private void setButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(MessageDialog.this, which);
			}
		});
	}
}
