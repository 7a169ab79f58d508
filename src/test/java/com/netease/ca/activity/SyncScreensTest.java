/*
 * Walks the sync screens: logging in from the main screen with its address and password checks,
 * then the sync screen counting contacts, running, and showing its result panel. Contacts are
 * added directly through AccountManager. Results are read from the server double, the stored
 * history and the screen texts. USER, PASSWORD, addContacts and loggedIn are package-visible so
 * SettingsScreensTest can reuse them.
 */
package com.netease.ca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.Contacts;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.Contact;

import com.netease.ca.view.LoadingDialog;

import device.DeviceSetup;
import device.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncScreensTest {
	static final String USER = "user@163.com";
	static final String PASSWORD = "secret163";

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		AccountManager.getInstance().refresh();
	}

	/**
	 * Each name becomes its own batch of one contact, with phone "1", in the default sync account.
	 */
	static void addContacts(String... names) {
		for (String name : names) {
			AccountManager.getInstance().batchAddContacts(new Contact[] { Contacts.named(name, "1") },
					AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
		}
	}

	/** As after an earlier login. */
	static void loggedIn() {
		// Stores the credentials under the config preferences and marks the app initialized. With
		// that, mainbutton2 opens the sync screen directly in the upload test, with no login
		// screen in between.
		CaApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("username", USER).putString("password", PASSWORD).commit();
		CaApp.getInstance().markInitialized();
	}

	private static void logIn(LogInActivitiy screen, String user, String password) {
		((EditText) screen.findViewById(R.id.usernameInput)).setText(user);
		((EditText) screen.findViewById(R.id.passwordInput)).setText(password);
		screen.findViewById(R.id.loginButton).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Shows the counts, runs the sync, and ends on its result panel with back working again. */
	private static void run(SyncActivity sync) throws Exception {
		// An enabled submit button is taken to mean the counts have loaded.
		Screens.await("counts", () -> sync.findViewById(R.id.sync_submit).isEnabled());
		sync.findViewById(R.id.sync_submit).performClick();
		// syncing is true right after the click and false once the result panel shows; back must
		// then finish the screen.
		assertTrue(sync.syncing);
		Screens.await("result panel", () -> sync.findViewById(R.id.sync_done_result).getVisibility() == View.VISIBLE);
		assertFalse(sync.syncing);
		sync.onBackPressed();
		assertTrue(sync.isFinishing());
	}

	@Test
	public void loginChecksDomainAndPasswordThenMergeRuns() throws Exception {
		addContacts("Anna");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mainbutton1).performClick();
		LogInActivitiy login = (LogInActivitiy) Screens.next(main, 1000);

		// An address in another domain is refused with a toast at once. A wrong password instead
		// waits until the latest dialog is no longer the loading dialog, then reads that dialog's
		// message.
		logIn(login, "user@example.com", "x");
		assertEquals(login.getString(R.string.net163_email_error), ShadowToast.getTextOfLatestToast());
		logIn(login, USER, "wrong");
		Screens.await("failure", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
		assertEquals(login.getString(R.string.login_fail_bad_password),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		logIn(login, USER, PASSWORD);
		// Good credentials lead to the sync screen, which counts 1 contact on the phone and 0
		// synced before the run. After the run the server holds 1 contact for USER.
		SyncActivity sync = (SyncActivity) Screens.next(login, 10000);
		Screens.await("counts", () -> sync.findViewById(R.id.sync_submit).isEnabled());
		assertEquals("1", text(sync, R.id.totalCount));
		assertEquals("0", text(sync, R.id.syncedCount));
		run(sync);
		assertEquals(1, DeviceSetup.server.contacts(USER).size());
	}

	@Test
	public void uploadAndDownloadRunToTheirResultPanels() throws Exception {
		addContacts("Anna", "Bob");
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mainbutton2).performClick();
		// mainbutton2 runs with 2 phone contacts. Afterwards the server holds 2, and the newest
		// history record counts 2 as uploaded.
		run((SyncActivity) Screens.next(main, 1000));
		assertEquals(2, DeviceSetup.server.contacts(USER).size());
		assertEquals(2, AccountManager.getInstance().loadHistory()[0].upAdded);

		// mainbutton3 then brings the 2 contacts back: 2 server ids are stored, the result text
		// contains " 2 ", and the newest record counts 2 as downloaded.
		main.findViewById(R.id.mainbutton3).performClick();
		SyncActivity download = (SyncActivity) Screens.next(main, 1000);
		run(download);
		assertEquals(2, AccountManager.getInstance().loadServerIds().size());
		assertTrue(text(download, R.id.sync_result_info).contains(" 2 "));
		assertEquals(2, AccountManager.getInstance().loadHistory()[0].downAdded);
	}
}
