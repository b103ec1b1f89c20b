/*
 * Logs an account in, drops the in-memory user data, then starts the loading screen. It checks
 * that the loading screen restores the school and class for a teacher, or the child and class for
 * a parent, before opening the feed.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvonix.teacher.activity.LoginLoadingActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.manager.UserDataManager;

import org.junit.Test;

/** LoginLoadingActivity: a saved user's school and class (or child) are fetched, then the feed opens. */
public class LoginLoadingTest extends AppTestCase {

	private void saveUser(String account) throws Exception {
		next(loginAs(account, false), MainDynamicActivity.class);
		// Clearing the singleton leaves only what was persisted. Everything asserted after this
		// must come from storage or from the server.
		setStatic(UserDataManager.class, "instance", null);
	}

	@Test
	public void aSavedTeacherGetsSchoolAndClassBack() throws Exception {
		saveUser("13800000001");
		LoginLoadingActivity loading = start(LoginLoadingActivity.class, new Intent());
		next(loading, MainDynamicActivity.class);
		assertEquals(1, UserDataManager.getInstance().getSchool().school_id);
		assertEquals(11, UserDataManager.getInstance().getClassiterm().class_id);
		// The saved user was stored while its picture was on the way; it is fetched again.
		waitUntil("the user's picture", () -> UserDataManager.getInstance().getUser().bitmap != null);
	}

	@Test
	public void aSavedParentGetsTheChildBack() throws Exception {
		setRole(3);
		saveUser("13900000002");
		LoginLoadingActivity loading = start(LoginLoadingActivity.class, new Intent());
		next(loading, MainDynamicActivity.class);
		// The second parent account's child is 103, not child 101 of the first parent account.
		assertEquals(103, (long) UserDataManager.getInstance().getStudentiterm().student_id);
		assertEquals(11, UserDataManager.getInstance().getClassiterm().class_id);
	}
}
