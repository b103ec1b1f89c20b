package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.manager.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the start as Android does it; a remembered user goes home with school and class restored. */
public class StartTest extends AppTestCase {

	@Test
	public void startGoesToLoginThenHomeForARememberedUser() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Login login = next(loading, Login.class);
		type(login, R.id.login_user_edit, "13800000001");
		type(login, R.id.login_passwd_edit, "123456");
		((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(true);
		click(login, R.id.login_login_btn);
		next(login, MainDynamicActivity.class);

		// A new process: nothing in memory, the saved user is restored.
		setStatic(UserDataManager.class, "instance", null);
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		next(loading, MainDynamicActivity.class);
		assertEquals(1, UserDataManager.getInstance().getSchool().school_id);
		assertEquals(11, UserDataManager.getInstance().getClassiterm().class_id);
	}
}
