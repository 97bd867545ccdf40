/*
 * Asserts nothing, so it passes whenever launching and saving do not throw; it serves to capture
 * output, not to check behaviour. The target folder must exist, because FileOutputStream does not
 * create it.
 */
package us.cybetix.level.smokers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts FirstRun as Android would, logs to standard output and writes the window to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		FirstRun activity = FirstRunTest.start();
		// promo.png is written only if some dialog appeared during this wait.
		PromoTest.awaitPromo();
		save(activity.getWindow().getDecorView(), "target/screen.png");
		if (ShadowDialog.getLatestDialog() != null) {
			save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/promo.png");
		}
	}

	private static void save(View view, String file) throws Exception {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
