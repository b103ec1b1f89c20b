/*
 * Checks the change-password screen reached from the settings tab. A successful change must let
 * the new password log in through the remembered login on the next launch, and must make the old
 * one fail. Empty or mismatched fields only show their message. The settings field keeps the tab
 * that modifyScreen opened, so the first test can log out from it afterwards.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.norvonix.teacher.activity.ActivityModifyPwdActivity;
import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;
import com.norvonix.teacher.manager.UserDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J39: changing the password in the settings tab. */
public class PasswordTest extends AppTestCase {

	private MainSettingActivity settings;

	/**
	 * Fills and submits the login form for the fixed teacher account. The remember flag sets the
	 * checkbox, so a test chooses whether the password is kept.
	 */
	private Login login(String password, boolean remember) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user_edit, "13800000001");
		type(login, R.id.login_passwd_edit, password);
		((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(remember);
		click(login, R.id.login_login_btn);
		return login;
	}

	private ActivityModifyPwdActivity modifyScreen() throws Exception {
		settings = settingsTab("13800000001", true);
		clickText(settings, "修改密码");
		return next(settings, ActivityModifyPwdActivity.class);
	}

	private static void fill(ActivityModifyPwdActivity screen, String old, String changed, String confirm) {
		type(screen, R.id.text_edit_old, old);
		type(screen, R.id.text_edit_new, changed);
		type(screen, R.id.text_edit_renew, confirm);
		click(screen, R.id.changepwd_btn_modify);
	}

	@Test
	public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		ActivityModifyPwdActivity screen = modifyScreen();
		fill(screen, "123456", "654321", "654321");
		// The screen closing is taken as the server's confirmation. The success toast is then
		// checked.
		waitUntil("the change to be confirmed", () -> screen.isFinishing());
		assertEquals(screen.getString(R.string.modify_pwd_success), lastToast());

		logOut(settings);
		// Logging out ends the process; the next launch shows Login filled in as remembered.
		setStatic(UserDataManager.class, "instance", null);
		// The tap uses whatever Login was filled in with. Reaching MainDynamicActivity shows that
		// the remembered password is now the new one.
		Login remembered = next(start(LoadingActivity.class, new Intent()), Login.class);
		click(remembered, R.id.login_login_btn);
		next(remembered, MainDynamicActivity.class);

		setStatic(UserDataManager.class, "instance", null);
		// Resets the toasts so the wait below sees only the answer to the old password, not the
		// earlier success message.
		ShadowToast.reset();
		Login old = login("123456", false);
		waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		// The refused login starts no screen.
		assertNull(shadowOf(old).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAndADifferingConfirmationShowTheirMessages() throws Exception {
		ActivityModifyPwdActivity screen = modifyScreen();
		String empty = screen.getString(R.string.pwd_null);
		// An empty old, new or confirmation field each gives the same pwd_null message. A
		// confirmation that differs by its last digit gives pwd_not_equal_n.
		fill(screen, "", "654321", "654321");
		assertEquals(empty, lastToast());
		fill(screen, "123456", "", "654321");
		assertEquals(empty, lastToast());
		fill(screen, "123456", "654321", "");
		assertEquals(empty, lastToast());
		fill(screen, "123456", "654321", "654322");
		assertEquals(screen.getString(R.string.pwd_not_equal_n), lastToast());
	}
}
