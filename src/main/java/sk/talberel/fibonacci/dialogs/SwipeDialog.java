/*
 * Shows an untitled dialog built from the dialog layout, with a close button and a checkbox.
 * Ticking or unticking the box stores its state under "swipe_dialog" in Prefs straight away. Any
 * click routed to onClick dismisses the dialog, and the close button also triggers onClosed.
 */
package sk.talberel.fibonacci.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import sk.talberel.fibonacci.R;
import sk.talberel.fibonacci.helpers.Prefs;

public class SwipeDialog extends Dialog implements View.OnClickListener {
	public Activity ownerActivity;
	public Button closeButton;
	private CheckBox swipeCheckBox;

	public SwipeDialog(Activity activity) {
		super(activity);
		this.ownerActivity = activity;
	}

	// Meant to be overridden by subclasses; the base dialog has no close action.
	public void onClosed() {
		throw null;
	}

	@Override
	public void onClick(View v) {
		// The close button dismisses the dialog and then calls onClosed; the dismiss below runs
		// for every view that uses this listener.
		if (v.getId() == R.id.close) {
			dismiss();
			onClosed();
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(this);

		swipeCheckBox = (CheckBox) findViewById(R.id.checkBox);
		swipeCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving on every click keeps the stored value equal to the box's state after the
				// last tap.
				Prefs.getInstance().putBoolean("swipe_dialog", swipeCheckBox.isChecked());
			}
		});
	}
}
