/*
 * Robolectric tests that type commands into AlicoidActivity and check which package is launched or
 * which FHEM command is started. Apps are registered in the shadow package manager with a launcher
 * activity. Choice lists come from CommTest.choices and are clicked through the latest
 * ShadowAlertDialog. The andFHEM tests bind li.klass.fhem's service to an AndFhemService binder
 * and read the COMMAND extra of started services.
 */
package com.zaltevan.alicoid;

import static com.zaltevan.alicoid.CardsTest.await;
import static com.zaltevan.alicoid.CardsTest.lastBotText;
import static com.zaltevan.alicoid.CardsTest.start;
import static com.zaltevan.alicoid.CardsTest.type;
import static com.zaltevan.alicoid.CommTest.choices;
import static com.zaltevan.alicoid.CommTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zaltevan.alicoid.resources.Strings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.AndFhemService;

/** Launching apps by name with suggestions and learned aliases; FHEM commands and readings through andFHEM. */
@RunWith(AppTestRunner.class)
public class AppsTest {

	/** Installs an app with a launcher activity. */
	static void install(String pkg, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// Registers pkg.Main with a MAIN/LAUNCHER filter, so a query for launcher activities
		// resolves to this package.
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	static void apps() throws Exception {
		for (String name : new String[] { "Camera", "Calendar", "Calculator", "Clock", "Contacts", "Chrome" }) {
			// Package names are com.example plus the lowercased label, e.g. com.example.camera;
			// the suggestion test maps a picked label back to its package this way.
			install("com.example." + name.toLowerCase(), name);
		}
	}

	static String launched(AlicoidActivity activity) throws InterruptedException {
		return next(activity).getPackage();
	}

	@Test
	public void aKnownLabelLaunchesBehindTheIndexAndAStaleIndexIsRebuilt() throws Exception {
		install("com.example.camera", "Camera");
		AlicoidActivity activity = start(new Intent());
		type(activity, "start camera");
		// Taken right after typing, then checked to be closed once the app was launched.
		Dialog progress = ShadowAlertDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertEquals("com.example.camera", launched(activity));
		assertFalse(progress.isShowing());
		// Radio is installed only after the activity started, so launching it needs the app list
		// to be read again.
		install("com.example.radio", "Radio");
		type(activity, "start radio");
		assertEquals("com.example.radio", launched(activity));
		type(activity, "start com.example.camera");
		assertEquals("com.example.camera", launched(activity));
	}

	@Test
	public void anUnknownNameSuggestsAndASpokenPickLaunchesAndLearns() throws Exception {
		apps();
		AlicoidActivity activity = start(new Intent());
		type(activity, "start camra");
		CharSequence[] items = choices();
		// Six entries: five suggestions plus the show-all item, which must come last.
		assertEquals(6, items.length);
		assertEquals(activity.getString(Strings.show_all_apps), items[5]);
		// The word 'one' picks the first suggestion, and its label is turned back into a package
		// name.
		type(activity, "one");
		String pkg = "com.example." + items[0].toString().toLowerCase();
		assertEquals(pkg, launched(activity));
		type(activity, "start camra");
		// The same misspelling now launches without a list, because the pick was learned.
		assertEquals(pkg, launched(activity));
		type(activity, "forget app camra");
		type(activity, "start camra");
		// After the alias is forgotten, the six-entry list appears again.
		assertEquals(6, choices().length);
	}

	@Test
	public void theFullListPicksAnyApp() throws Exception {
		apps();
		AlicoidActivity activity = start(new Intent());
		type(activity, "start xyz");
		// Clicks the last entry, the show-all item, to get the full app list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices().length - 1);
		CharSequence[] all = choices();
		assertTrue(Arrays.asList(all).contains("Alicoid"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(all).indexOf("Clock"));
		assertEquals("com.example.clock", launched(activity));
		type(activity, "start xyz");
		// 'xyz' was learned as Clock and now launches it directly.
		assertEquals("com.example.clock", launched(activity));
	}

	/** andFHEM installed: its service answers the app's messenger. */
	static Application andFhem() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "li.klass.fhem";
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("li.klass.fhem",
				AlicoidActivity.FHEM_SERVICE), new AndFhemService().onBind(null));
		return app;
	}

	/** The next command started at andFHEM's service (binding it starts no command). */
	static String command(Application app) {
		// Drains the started-service queue up to the first intent with a COMMAND extra; intents
		// without one are discarded, and null means the queue ran out.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.hasExtra("COMMAND")) {
				assertEquals("li.klass.fhem", started.getComponent().getPackageName());
				return started.getStringExtra("COMMAND");
			}
		}
		return null;
	}

	@Test
	public void aPickedDeviceIsBoundAndGetsTheCommand() throws Exception {
		Application app = andFhem();
		// An entry whose part after '|' is empty, for the garage step below; DEVICES is static,
		// hence the removal further down.
		AndFhemService.DEVICES.add("garage|"); // a device without alias
		AlicoidActivity activity = start(new Intent());
		type(activity, "switch room lamp on");
		// Found by text, so the test does not depend on the order of the choices.
		int lamp = Arrays.asList(choices()).indexOf("living room lamp");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(lamp);
		assertEquals("set lamp_livingroom on", command(app));
		type(activity, "switch room lamp off");
		// No choice this time: 'room lamp' was remembered for lamp_livingroom.
		assertEquals("set lamp_livingroom off", command(app));
		// a label that is a device's alias needs no choice
		type(activity, "switch shutter_kitchen on");
		assertEquals("set shutter_kitchen on", command(app));
		type(activity, "switch garage on");
		// Removed once the command was typed, so later tests do not see the extra entry.
		AndFhemService.DEVICES.remove("garage|");
		assertEquals("set garage on", command(app));
	}

	@Test
	public void aReadingIsAskedFromAndFhemAndSpoken() throws Exception {
		andFhem();
		AlicoidActivity activity = start(new Intent());
		type(activity, "value temperature of heater");
		// The result is unused; the call only has to come before 'one' is typed.
		choices();
		type(activity, "one");
		await(() -> lastBotText(activity).startsWith("temperature of heater: "));
		String answer = lastBotText(activity);
		// Accepts answers such as 'temperature of heater: 21.5', with exactly one digit after the
		// point.
		assertTrue(answer, answer.matches(".*: \\d+\\.\\d"));
		activity.answerAdapter.clear();
		type(activity, "value temperature of heater");
		// After the adapter was cleared, more than one entry plus the same last text shows the
		// question was answered again with the same reading.
		await(() -> activity.answerAdapter.getCount() > 1 && answer.equals(lastBotText(activity)));
	}

	@Test
	public void withoutAndFhemTheErrorIsSaid() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "switch lamp on");
		// andFhem() was not called, so li.klass.fhem is not installed.
		assertEquals(activity.getString(Strings.error_no_andfhem), lastBotText(activity));
	}
}
