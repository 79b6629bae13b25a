package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class UiUtils {

	/**
	 * Hides the keyboard on the device
	 *
	 * @param editText  to use for finding window token
	 * @param context	 application context
	 */
	public static void hideKeyboard(EditText editText, Context context) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Shows an alert dialog with the given information
	 *
	 * @param title		alert title
	 * @param message	alert message
	 * @param buttonTxt1 action button text
	 * @param buttonTxt2 cancel button text
	 * @param context	current context
	 * @param listener	the listener action for buttons
	 * @param cancelable is cancelable
	 */
	public static void showAlertDialog (CharSequence title, CharSequence message,
			CharSequence buttonTxt1, CharSequence buttonTxt2,
			Context context, final DialogInterface.OnClickListener listener, boolean cancelable) {
		// Any failure, for example a context that cannot show a dialog, is printed and no dialog
		// appears.
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			// Both buttons share one listener, which tells them apart by the button id it
			// receives.
			dialog.setPositiveButton(buttonTxt1, listener);
			dialog.setNegativeButton(buttonTxt2, listener);
			dialog.setCancelable(cancelable);
			// Builds and shows the dialog in one call.
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
