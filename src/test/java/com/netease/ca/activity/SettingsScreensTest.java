/*
 * Drives the settings and feedback screens under Robolectric against the device and web doubles
 * that DeviceSetup resets before each test. Each test clicks real views, waits with the Screens
 * helpers for background work, and then checks both the screens and the values stored in
 * AppConfig. The settings test reuses the contact helper and credentials from SyncScreensTest. The
 * feedback test reads the forms and uploads that the web double recorded.
 */
package com.netease.ca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.app.AppConfig;
import com.netease.ca.log.Logger;

import device.DeviceSetup;
import device.Screens;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		AccountManager.getInstance().refresh();
	}

	@Test
	public void settingsListAccountsSwitchTheDefaultAndLogInAgain() throws Exception {
		// Two contacts go into the default account, so the first row of the account list must read
		// "(2", then the unit string, then ")".
		SyncScreensTest.addContacts("Anna", "Bob");
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		ViewGroup accounts = (ViewGroup) settings.findViewById(R.id.set_account_container);
		assertEquals("(2" + settings.getString(R.string.unit) + ")",
				((TextView) accounts.getChildAt(0).findViewById(R.id.account_count_text)).getText().toString());

		// Clicking row 2 should make the mail account the default. The resync is taken as finished
		// once loadingDialog has been cleared.
		accounts.getChildAt(2).performClick();
		Screens.await("resync", () -> settings.loadingDialog == null);
		assertEquals(DeviceSetup.MAIL_ACCOUNT, AppConfig.getDefaultSyncAccount());
		ImageView mail = (ImageView) accounts.getChildAt(2).findViewById(R.id.account_select_radio);
		// The chosen row shows the alter_ok drawable, checked through the resource id that the
		// shadow recorded when the drawable was created.
		assertEquals(R.drawable.alter_ok, shadowOf(mail.getDrawable()).getCreatedFromResId());

		settings.findViewById(R.id.set_account_phone_first).performClick();
		// The phone-first option stores 1 as the retain preference; SyncJobsTest shows what 0 and
		// 1 decide on a conflict.
		assertEquals(1, AppConfig.getRetainEmailOrPhone());

		settings.findViewById(R.id.set_account_log_btn).performClick();
		// Logging out opens the login screen. Logging in again waits up to 10000 for a new
		// settings screen, which must show USER as its account name and in AppConfig.
		LogInActivitiy login = (LogInActivitiy) Screens.next(settings, 1000);
		((EditText) login.findViewById(R.id.usernameInput)).setText(SyncScreensTest.USER);
		((EditText) login.findViewById(R.id.passwordInput)).setText(SyncScreensTest.PASSWORD);
		login.findViewById(R.id.loginButton).performClick();
		SetActivity again = (SetActivity) Screens.next(login, 10000);
		assertEquals(SyncScreensTest.USER, ((TextView) again.findViewById(R.id.set_account_name)).getText().toString());
		assertEquals(SyncScreensTest.USER, AppConfig.getUsername());
	}

	@Test
	public void feedbackIsSentWithTheLogs() throws Exception {
		MainChooseActivity home = Robolectric.buildActivity(MainChooseActivity.class).setup().get();
		home.findViewById(R.id.choose_feedback).performClick();
		FeedBackActivity feedback = (FeedBackActivity) Screens.next(home, 1000);
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("很好用");
		assertTrue(feedback.findViewById(R.id.btn_submit).isEnabled());
		// This is the number of feedbacks the web double already holds, so later checks ignore any
		// earlier entries.
		int sent = DeviceSetup.web.feedbacks.size();

		// without a log folder the logs cannot be zipped: the screen is told and stays
		File logs = Logger.getLogFile("contactAssist_log.zip").getParentFile();
		// The folder is emptied first because File.delete does not remove a directory that still
		// has files in it.
		for (File file : logs.listFiles()) {
			file.delete();
		}
		logs.delete();
		feedback.findViewById(R.id.btn_submit).performClick();
		Screens.await("feedback failure", () -> feedback.feedbackDialog == null);
		assertEquals(feedback.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, DeviceSetup.web.feedbacks.size());
		// The folder is made again so that the second submit can zip the logs.
		logs.mkdirs();

		feedback.findViewById(R.id.btn_submit).performClick();
		// A successful submit is seen when the screen finishes.
		Screens.await("feedback sent", feedback::isFinishing);

		// The new form is the first one recorded after the earlier count. Its fileId must name an
		// upload the web double holds, which ties the zip to the form.
		Map<String, String> form = DeviceSetup.web.feedbacks.get(sent);
		assertEquals("很好用", form.get("content"));
		assertEquals("contactAssist_log.zip", form.get("fileName"));
		assertTrue(DeviceSetup.web.uploads.containsKey(form.get("fileId")));
	}
}
