/*
 * Types an account and password into a fresh Login and presses the button. Each role must reach
 * the feed with its class, school or child loaded, and a second teacher on the same device must
 * get its own default class. Empty fields, a wrong password and a late server answer must each end
 * in a message.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.manager.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J3: login of each role, and the messages for empty fields and a wrong password. */
public class LoginTest extends AppTestCase {

	/**
	 * A new Login is built for every attempt, so text typed earlier never carries over.
	 */
	private Login login(String account, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user_edit, account);
		type(login, R.id.login_passwd_edit, password);
		click(login, R.id.login_login_btn);
		return login;
	}

	@Test
	public void eachRoleReachesTheHomeFeedWithItsBasicInfo() throws Exception {
		next(login("13800000001", "123456"), MainDynamicActivity.class);
		assertEquals(11, UserDataManager.getInstance().getClassiterm().class_id);

		// The role is switched and the UserDataManager singleton is cleared before each login, so
		// the previous account's data cannot satisfy the assertions.
		setRole(1);
		setStatic(UserDataManager.class, "instance", null);
		next(login("13800000009", "123456"), MainDynamicActivity.class);
		assertEquals(1, UserDataManager.getInstance().getSchool().school_id);

		setRole(3);
		setStatic(UserDataManager.class, "instance", null);
		next(login("13900000001", "123456"), MainDynamicActivity.class);
		assertEquals(101, (long) UserDataManager.getInstance().getStudentiterm().student_id);
		assertEquals(11, UserDataManager.getInstance().getClassiterm().class_id);
	}

	@Test
	public void anotherAccountOnTheSameDeviceDefaultsToItsOwnFirstClass() throws Exception {
		next(login("13800000001", "123456"), MainDynamicActivity.class);
		setStatic(UserDataManager.class, "instance", null);
		next(login("13800000002", "123456"), MainDynamicActivity.class);
		// The value is 12, the second account's class, not 11 left over from the first account.
		assertEquals(12, UserDataManager.getInstance().getUser().default_target_id);
	}

	@Test
	public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
		Login login = login("", "123456");
		assertEquals(login.getString(R.string.user_null), lastToast());
		login = login("13800000001", "");
		assertEquals(login.getString(R.string.pwd_null), lastToast());

		ShadowToast.reset();
		login = login("13800000001", "wrong");
		waitUntil("the error message", () -> ShadowToast.getTextOfLatestToast() != null);
		// The refusal must be the server's message, not the network error, and no screen may be
		// started.
		assertNotEquals(login.getString(R.string.net_error), lastToast());
		assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aServerThatAnswersAfterTheReadTimeoutShowsTheNetworkError() throws Exception {
		// While this block holds the server's lock, the reply is held back until after the read
		// timeout, so the network error toast is expected.
		synchronized (server) {
			Login login = login("13800000001", "123456");
			waitUntil("the network error", () -> login.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
