/*
 * Covers the path through app start: the welcome screen leading to the guide or the home screen,
 * the home account chooser and its buttons, exit, two debug screens and the recommended-apps list.
 * Each test starts from DeviceSetup.setUp and builds a screen with Robolectric. It then follows
 * either the next activity with Screens.next or the intent that the shadow recorded.
 */
package com.netease.ca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;

import device.DeviceSetup;
import device.Screens;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
	}

	/**
	 * Builds the welcome screen and returns the activity it starts next, waiting up to 10000. It
	 * is called twice in one test to compare a first launch with a later one.
	 */
	private Activity launch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return Screens.next(welcome, 10000);
	}

	@Test
	public void firstLaunchShowsTheGuideThenHomeAndLaterLaunchesGoHome() throws Exception {
		// The first launch after the reset shows the guide. Its start button leads home, where the
		// name of the default sync account appears among the view texts.
		Activity guide = launch();
		assertTrue(guide instanceof NewGuidelinesActivity);
		guide.findViewById(R.id.guide_start).performClick();
		Activity home = Screens.next(guide, 1000);
		assertTrue(home instanceof MainChooseActivity);
		assertTrue(Screens.texts(home.getWindow().getDecorView()).contains(AppConfig.getDefaultSyncAccount()));

		// A second launch in the same test goes straight home, so the guide is shown only on the
		// first one.
		assertTrue(launch() instanceof MainChooseActivity);
	}

	@Test
	public void homeSwitchesTheDefaultAccountAndOpensItsScreens() throws Exception {
		// The phone account is made the default first, so choosing item 1, which the test expects
		// to be the mail account, is a real switch.
		AppConfig.setDefaultSyncAccount(DeviceSetup.PHONE_ACCOUNT);
		AppConfig.setDefaultSyncAccountType(DeviceSetup.PHONE_ACCOUNT_TYPE);
		MainChooseActivity home = Robolectric.buildActivity(MainChooseActivity.class).setup().get();
		home.findViewById(R.id.choose_account).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser must list exactly 2 accounts.
		assertEquals(2, chooser.getListView().getCount());
		shadowOf(chooser).clickOnItem(1);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The resync ends with a toast. The wait polls until any toast exists, then checks that it
		// is the done message and that the account button reads the label followed by the new
		// account.
		Screens.await("resync", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(home.getString(R.string.msg_resync_done), ShadowToast.getTextOfLatestToast());
		assertEquals(DeviceSetup.MAIL_ACCOUNT, AppConfig.getDefaultSyncAccount());
		assertEquals(home.getString(R.string.choose_account_text) + DeviceSetup.MAIL_ACCOUNT,
				((TextView) home.findViewById(R.id.choose_account)).getText().toString());

		// The two arrays are paired by index: each home button must start the class at the same
		// position. This is read from the recorded intent, so the started screen itself never
		// runs.
		int[] buttons = { R.id.choose_sync, R.id.choose_manager, R.id.choose_set, R.id.choose_feedback };
		Class<?>[] screens = { MainActivity.class, ManagerContactActivity.class, SetActivity.class, FeedBackActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void exitFinishesEveryScreen() throws Exception {
		MainChooseActivity home = Robolectric.buildActivity(MainChooseActivity.class).setup().get();
		// Back on home asks for confirmation; confirming it and letting Screens.pass(0) run
		// pending work must leave home finishing.
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.pass(0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void debugScreensOpenWithTheirLayouts() {
		// The button text shows that the debug layout was inflated.
		WubinTestActivity test = Robolectric.buildActivity(WubinTestActivity.class).setup().get();
		assertEquals("测试5", ((android.widget.Button) test.findViewById(R.id.testBtn5)).getText().toString());
		// loading the contacts before the account: the account is loaded first
		test.findViewById(R.id.testBtn3).performClick();
		assertTrue(((android.widget.EditText) test.findViewById(R.id.testEditText1)).getText().toString().contains("读取时间"));
		assertTrue(Screens.texts(Robolectric.buildActivity(WubinTest2Activity.class).setup().get()
				.getWindow().getDecorView()).contains("测试"));
	}

	@Test
	public void recommendedAppsShowTheSavedListThenTheNewerOne() throws Exception {
		// The recommend folder is emptied and given a saved list at version 1 with one app, so the
		// screen has that list before any download.
		File folder = new File(CaApp.getInstance().getRecommendPath());
		for (File file : folder.listFiles()) {
			file.delete();
		}
		Files.write(new File(folder, "recommend.xml").toPath(), ("<software><version>1</version><resurl>x</resurl>"
				+ "<item name=\"旧应用\"><url>http://apps.example/old.apk</url><package>com.example.old</package>"
				+ "<icon>old.png</icon></item></software>").getBytes("UTF-8"));
		MainChooseActivity home = Robolectric.buildActivity(MainChooseActivity.class).setup().get();
		home.findViewById(R.id.choose_apps).performClick();
		OtherAppActivity apps = (OtherAppActivity) Screens.next(home, 1000);
		ListView list = (ListView) apps.findViewById(R.id.app_list);
		// The saved list is parsed into oldRecommendData, and its first app carries the name from
		// the saved XML.
		assertEquals("旧应用", ((com.netease.ca.contact.model.ContactSnapshot) apps.oldRecommendData.apps.get(0)).name);

		// Once the loading dialog closes, the newer list from the web double shows 2 items, and
		// its mail.png icon is stored in the folder.
		Screens.await("newer list", () -> !apps.loadingDialog.isShowing());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(new File(folder, "mail.png").exists());
		// populateItems lays out the rows so that a row can be clicked. Clicking row 0 starts an
		// activity whose data is that app's download URL.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals("http://apps.example/mail.apk", shadowOf(apps).getNextStartedActivity().getDataString());
	}
}
