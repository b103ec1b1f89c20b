package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;

import com.norvonix.teacher.common.util.Macro;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * Base of the job tests: a fresh stand-in server on the configured port, the app's process-wide
 * state reset as a new process would have it, and helpers that act as the host and the user do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestCase.RealTabActivity.class, AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class })
public abstract class AppTestCase {
	/** Robolectric's own TabActivity/TabHost shadows hand out a detached TabHost; these let the real ones run. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		String[][] singletons = {
				{ "database.DataBaseHelper", "sSingleton" }, { "common.util.ShareUtil", "sSingleton" },
				{ "manager.UserDataManager", "instance" }, { "manager.InitManager", "instance" },
				{ "manager.AppManager", "instance" } };
		for (String[] s : singletons) {
			setStatic(Class.forName("com.norvonix.teacher." + s[0]), s[1], null);
		}
		setRole(2);
		server = SchoolServer.start(Integer.parseInt(Macro.getApiUrl().replaceAll(".*:(\\d+)/.*", "$1")));
	}

	/** Screens this test started; they are closed at its end, so nothing they run outlives it. */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void stopServer() {
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the test
			}
		}
		screens.clear();
		server.stop();
	}

	/** Runs the app as another role, as the parents or manager package would (app.role). */
	protected static void setRole(int role) throws Exception {
		Macro.getCurrentAppRole();
		Field f = Macro.class.getDeclaredField("pro");
		f.setAccessible(true);
		((Properties) f.get(null)).setProperty("app.role", String.valueOf(role));
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Lets the main looper run while the app's worker threads talk to the server. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Types the account (password 123456) into a new Login screen and taps login. */
	protected static Login loginAs(String account, boolean remember) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user_edit, account);
		type(login, R.id.login_passwd_edit, "123456");
		if (remember) {
			((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(true);
		}
		click(login, R.id.login_login_btn);
		return login;
	}

	/** Waits until Login opens the home feed, without starting it. */
	protected static void awaitHome(Login login) throws Exception {
		Intent[] home = new Intent[1];
		waitUntil("the home feed", () -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainDynamicActivity.class.getName(), home[0].getComponent().getClassName());
	}

	/** Waits for the screen to start another one, checks its class and starts it as the host would. */
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return start(expected, started[0]);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view that shows this text, for buttons the layouts wire only by android:onClick. */
	protected static void clickText(Activity a, String text) {
		View v = findText(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
