/*
 * Robolectric tests of FirstRun, each building a fresh activity through start() and judging it by
 * what it leaves behind. That means the saved launch count, log lines under the tags StartApp,
 * AppNext and AdMob, the views in the R.id.houseapps strip, and the intents it starts. install()
 * must run before start() so the activity sees those packages as installed. field() reads private
 * fields by reflection to reach the interstitial's kept error callback and the static shake
 * thread.
 */
package us.cybetix.level.smokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	/**
	 * setup() runs create, start and resume and makes the window visible, so the returned activity
	 * is fully launched.
	 */
	static FirstRun start() {
		return Robolectric.buildActivity(FirstRun.class).setup().get();
	}

	/**
	 * Each name becomes an installed package in the application's shadow package manager.
	 */
	static void install(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	/**
	 * Reads a declared field of type from owner, even a private one. owner is null for a static
	 * field, as the shake test uses.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Compares icons by the drawable resource id the view's image was created from.
	 */
	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static LinearLayout strip(FirstRun activity) {
		return activity.findViewById(R.id.houseapps);
	}

	@Test
	public void eachLaunchIsCountedAndOnlyLaunchesOneAndTwoShowTheSplash() {
		// Every pass starts a new activity in the same test, so the count in shared preferences
		// carries over. Passes 0 to 3 expect runned 1 to 4, and the splash log only on passes 1
		// and 2.
		for (int launch = 0; launch < 4; launch++) {
			// Clearing the log keeps the splash check to this launch's lines.
			ShadowLog.clear();
			FirstRun activity = start();
			assertEquals(launch + 1, activity.getSharedPreferences(activity.getPackageName(), 0).getLong("runned", 0));
			assertEquals(launch == 1 || launch == 2, ShadowLog.getLogsForTag("StartApp").stream().anyMatch(log -> log.msg.contains("splash")));
		}
	}

	@Test
	public void stripShowsTheFirstFourAppsNotInstalledEachOpeningItsStorePage() {
		// Indices 0 and 2 are installed, so the strip skips them and keeps the next four: 1, 3, 4
		// and 5.
		install(FirstRun.packagesInOrder[0], FirstRun.packagesInOrder[2]);
		FirstRun activity = start();
		int[] shown = {1, 3, 4, 5};
		assertEquals(shown.length, strip(activity).getChildCount());
		for (int i = 0; i < shown.length; i++) {
			ImageView view = (ImageView) strip(activity).getChildAt(i);
			assertEquals(FirstRun.iconsInOrder[shown[i]], icon(view));
			view.performClick();
			// getNextStartedActivity consumes the intent, so each pass sees only its own click.
			assertEquals("market://details?id=" + FirstRun.packagesInOrder[shown[i]], shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void withAllAppsInstalledTheAppOfTheDayImageShowsAnAdOnRelease() {
		install(FirstRun.packagesInOrder);
		FirstRun activity = start();
		// With every listed package installed, the strip holds a single image.
		assertEquals(1, strip(activity).getChildCount());
		ImageView view = (ImageView) strip(activity).getChildAt(0);
		assertEquals(R.drawable.appdayoff, icon(view));
		// The arguments are down time, event time, action, x, y and meta state. Pressing shows
		// appdayon and no ad yet; release restores appdayoff and logs one AppNext show.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.appdayon, icon(view));
		assertTrue(ShadowLog.getLogsForTag("AppNext").isEmpty());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(R.drawable.appdayoff, icon(view));
		assertEquals(1, ShadowLog.getLogsForTag("AppNext").size());
	}

	@Test
	public void adsShowAppNextWhileLoadedAndAdMobWhenAppNextFailsToLoad() throws Exception {
		FirstRun activity = start();
		// From here startActivity throws when no activity resolves the intent, as with the market
		// link of the clicked icon. The click must still end in one AppNext show.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		strip(activity).getChildAt(0).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("AppNext").size());
		assertTrue(ShadowLog.getLogsForTag("AdMob").isEmpty());
		((OnAdError) field(Interstitial.class, field(FirstRun.class, activity, "interstitial_Ad"), "onAdError")).adError("no fill");
		// The load error was reported through the callback FirstRun gave the AppNext interstitial.
		// One AdMob show must follow it, while none came before it.
		assertEquals(1, ShadowLog.getLogsForTag("AdMob").size());
	}

	@Test
	public void shareOffersTheStoreLinkThroughAChooser() {
		FirstRun activity = start();
		// imageView2 must start a chooser wrapping a plain-text ACTION_SEND whose subject is the
		// app name and whose text is the https store link.
		activity.findViewById(R.id.imageView2).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Level", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=us.cybetix.level.smokers", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void helpShowsTheHelpDialogUntilItsButtonCloses() {
		FirstRun activity = start();
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.help_text), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's dismiss is posted to the main looper, so the looper must be idled before
		// isShowing turns false.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		FirstRun activity = start();
		// action_settings2 must link to this app's own package.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings2));
		assertEquals("market://details?id=us.cybetix.level.smokers", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backFinishesTheActivity() {
		FirstRun activity = start();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anIconShakesFiveSecondsAfterTheStartAndTheLoopEndsOnPause() throws Exception {
		// The controller is kept so the activity can be paused later.
		ActivityController<FirstRun> controller = Robolectric.buildActivity(FirstRun.class).setup();
		LinearLayout strip = strip(controller.get());
		// This is a real sleep past the five seconds, because the delay runs on the shakeThread
		// thread rather than on the looper. The idle call then runs what that thread posted.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		int shaking = 0;
		for (int i = 0; i < strip.getChildCount(); i++) {
			shaking += shadowOf(strip.getChildAt(i)).getAnimations().size();
		}
		// Exactly one icon in the strip carries an animation.
		assertEquals(1, shaking);
		controller.pause();
		// shakeThread is static, hence the null owner. After pause the thread must end within six
		// seconds.
		Thread loop = (Thread) field(FirstRun.class, null, "shakeThread");
		loop.join(6000);
		assertFalse(loop.isAlive());
	}
}
