/*
 * Builds and shows a new AlertDialog on each call, keeping nothing. The OK button's null listener
 * still closes it, because AlertDialog buttons dismiss their dialog by default.
 */
package us.cybetix.level.smokers;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The Help menu's dialog: the app's name, a short help text and a button that closes it.
 */
public class HelpDialog {
	public void showDialog(Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setMessage(R.string.help_text)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
