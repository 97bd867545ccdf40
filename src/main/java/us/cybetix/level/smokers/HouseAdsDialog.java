/*
 * Wraps the given bitmap in an ImageView that is the dialog's only content. A tap on the image
 * closes the dialog and starts a view intent for the market link built from pack.
 */
package us.cybetix.level.smokers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * The house promo: the promo image, which opens the promoted app's store page, and a button that
 * closes it.
 */
public class HouseAdsDialog {
	public void showDialog(final Activity activity, final String pack, Bitmap bitmap) {
		ImageView image = new ImageView(activity);
		image.setImageBitmap(bitmap);
		// The dialog is built and shown before the listener is attached, because the listener
		// needs this reference to dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(activity)
			.setView(image)
			.setNegativeButton(R.string.close, null)
			.show();
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id="+pack));
				activity.startActivity(i);
			}
		});
	}
}
