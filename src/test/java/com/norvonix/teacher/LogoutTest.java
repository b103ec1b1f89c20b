package com.norvonix.teacher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;
import com.norvonix.teacher.manager.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J5: logout from the settings tab ends on Login, and the user is no longer remembered. */
public class LogoutTest extends AppTestCase {

	@Test
	public void logoutEndsOnLoginAndForgetsTheUser() throws Exception {
		MainDynamicActivity home = next(loginAs("13800000001", true), MainDynamicActivity.class);

		click(home, R.id.img_settings);
		MainSettingActivity settings = next(home, MainSettingActivity.class);
		logOut(settings);
		assertTrue(home.isFinishing() && settings.isFinishing());

		// A wrong password after logout stays on Login.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		type(again, R.id.login_user_edit, "13800000001");
		type(again, R.id.login_passwd_edit, "wrong");
		ShadowToast.reset();
		click(again, R.id.login_login_btn);
		waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(again).getNextStartedActivity());

		setStatic(UserDataManager.class, "instance", null);
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		next(loading, Login.class);
	}
}
