package com.netease.ca.transaction;

import static org.junit.Assert.assertEquals;

import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.account.Tasks;

import device.DeviceSetup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
	private AccountManager manager;
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		manager = AccountManager.getInstance();
		manager.refresh();
		manager.addListener(new TaskListener() {
			public void onStop() {
				results.add("logged in");
			}

			public void onProgress(int code) {
				results.add(code);
			}
		});
	}

	private void login(String email, String password) throws Exception {
		results.clear();
		manager.startTaskByPair(email, password);
		Tasks.await("login", () -> !results.isEmpty());
	}

	@Test
	public void loginSucceedsOrTellsUnknownAccountAndWrongPassword() throws Exception {
		login("user@163.com", "secret163");
		assertEquals("logged in", results.remove(0));
		login("nobody@163.com", "x");
		assertEquals(202, results.remove(0));
		login("user@163.com", "wrong");
		assertEquals(204, results.remove(0));
	}
}
