/*
 * Follows one device through a logout. A remembered teacher logs out from settings, which finishes
 * both screens, and a wrong password then stays on Login. A second account sees only its own feed,
 * and a fresh launch goes back to Login, so nothing was remembered.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;
import com.norvonix.teacher.manager.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J5: logout from the settings tab ends on Login; the user is no longer remembered, nor his feed. */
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

		// The next account on this device sees its own items, all of them, and none of the previous one's.
		type(again, R.id.login_user_edit, "13800000002");
		type(again, R.id.login_passwd_edit, "123456");
		((CheckBox) again.findViewById(R.id.remember_pwd)).setChecked(false);
		click(again, R.id.login_login_btn);
		MainDynamicActivity hers = next(again, MainDynamicActivity.class);
		View feed = hers.findViewById(R.id.dynamic_list);
		waitUntil("her feed", () -> texts(feed).contains("开学通知") && texts(feed).contains("教师天地"));
		// None of the first account's titles or names may appear in any row. The full text list is
		// given as the failure message.
		assertFalse(texts(feed), texts(feed).matches(".*(陈妈妈|家长会|王老师|刘小刚).*"));

		setStatic(UserDataManager.class, "instance", null);
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		next(loading, Login.class);
	}
}
