/*
 * Base class for the job tests. Before each test it nulls the app's singletons so they are rebuilt
 * as in a new process, sets role 2, and starts a SchoolServer on the port taken from the
 * configured API url. Every screen started through start() is recorded so the @After method can
 * tear it down before the server stops. The helpers cover navigation (loginAs, then next, then
 * start, each pumping the main looper), polling with waitUntil while worker threads talk to the
 * server, and reading texts from views and XListView rows. They also post forms to the server as
 * another client would, and answer the camera and the picture store in the host's place.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvonix.teacher.activity.ActivitySettingLastExitActivity;
import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.view.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowContentResolver;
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

	// Created anew in startServer and stopped in stopServer, so no test sees another test's server
	// data.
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
		// Role is kept in static Properties that outlive a test, so every test starts from role 2
		// here.
		setRole(2);
		server = SchoolServer.start(Integer.parseInt(Macro.getApiUrl().replaceAll(".*:(\\d+)/.*", "$1")));
	}

	/** Screens this test started; they are closed at its end, so nothing they run outlives it. */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void stopServer() {
		// Screens are paused, stopped and destroyed in start order. One the test already finished
		// throws, and the catch lets the rest still close.
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the test
			}
		}
		// The list is static, so it must be emptied or the next test would tear down these screens
		// again.
		screens.clear();
		// Stopping the server frees the port for the next test's server.
		server.stop();
	}

	/** Runs the app as another role, as the parents or manager package would (app.role). */
	protected static void setRole(int role) throws Exception {
		// Reads the role once before pro is fetched; the cast below needs pro to already hold a
		// Properties object.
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

	/** The value of a declared field of o, or for a class o of its static field. */
	protected static Object field(Object o, String name) throws Exception {
		// For a Class argument the field is looked up on that class, and f.get ignores the
		// argument for a static field. Only fields declared by the exact class are found, not
		// inherited ones.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Lets the main looper run while the app's worker threads talk to the server. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Gives the app 15 seconds. Each round runs the main looper's pending work before
		// checking, and the 20 ms sleep lets worker threads progress. fail throws, which ends the
		// loop.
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
		// Each call builds a new Login screen. It is not recorded in screens, so stopServer never
		// closes it.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user_edit, account);
		type(login, R.id.login_passwd_edit, "123456");
		// The checkbox is only touched when remembering; otherwise it keeps its layout state.
		if (remember) {
			((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(true);
		}
		click(login, R.id.login_login_btn);
		return login;
	}

	/** Logs in, starts the home feed and taps its class tab. */
	protected static MainClassSpaceActivity classTab(String account, boolean remember) throws Exception {
		MainDynamicActivity home = next(loginAs(account, remember), MainDynamicActivity.class);
		click(home, R.id.img_class);
		return next(home, MainClassSpaceActivity.class);
	}

	/** Logs in, starts the home feed and taps its settings tab. */
	protected static MainSettingActivity settingsTab(String account, boolean remember) throws Exception {
		MainDynamicActivity home = next(loginAs(account, remember), MainDynamicActivity.class);
		click(home, R.id.img_settings);
		return next(home, MainSettingActivity.class);
	}

	/** Taps 退出登录 in the settings and confirms it on the screen that asks; Login opens. */
	protected static Login logOut(MainSettingActivity settings) throws Exception {
		clickText(settings, "退出登录");
		ActivitySettingLastExitActivity exit = next(settings, ActivitySettingLastExitActivity.class);
		clickText(exit, "退出登录");
		return next(exit, Login.class);
	}

	/** Logs in, starts a space tab as the home screen does and taps its entry, which opens the screen. */
	protected static <T extends Activity> T openFrom(String account, Class<? extends Activity> tab, int entry, Class<T> screen)
			throws Exception {
		// The home feed is not started. The tab is started on its own with an empty intent, as the
		// home screen would host it.
		awaitHome(loginAs(account, false));
		Activity space = start(tab, new Intent());
		click(space, entry);
		return next(space, screen);
	}

	/** Waits until Login opens the home feed, without starting it. */
	protected static void awaitHome(Login login) throws Exception {
		// getNextStartedActivity consumes the intent it returns, so the lambda keeps it in a
		// one-element array for the check below.
		Intent[] home = new Intent[1];
		waitUntil("the home feed", () -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainDynamicActivity.class.getName(), home[0].getComponent().getClassName());
	}

	/** Waits for the screen to start another one, checks its class and starts it as the host would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails when the screen started something other than the expected class.
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// Passes on the same intent, so the new screen gets the extras its caller set.
		return start(expected, started[0]);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup runs the create, start and resume steps. The controller is kept for teardown.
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
		// Runs work the click posted to the main looper before returning, so the next step sees
		// its effects.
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
		// Depth-first search in child order, returning the first view whose whole text equals the
		// given text.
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
		// Lets handlers that post a toast run first, so the latest toast is current.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the screen's progress view is gone, i.e. the server's first answer is shown. */
	protected static <T extends Activity> T answered(String what, T screen) throws Exception {
		// The screen must have a layout_progress view; GONE is the only state that ends the wait.
		waitUntil(what, () -> screen.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		return screen;
	}

	/** The text of view id in the screen. */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of view id within v. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Every text shown in v and its children, each followed by a space. */
	protected static String texts(View v) {
		// A TextView, including a Button or EditText, is taken whole. A view that is neither text
		// nor a group gives an empty string.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return all.toString();
	}

	/** The text of view id in each row between the list's pull header and its footer, less a label like "请假原因：". */
	protected static List<String> rows(XListView view, int id) {
		ListAdapter a = view.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Skips position 0, the header, and the last position, the footer; for example, 12
		// positions give rows 1 to 10. The pattern strips everything up to and including the first
		// full-width colon, and text without one stays unchanged.
		for (int i = 1; i < a.getCount() - 1; i++) {
			texts.add(text(a.getView(i, null, view), id).replaceFirst("^[^：]*：", ""));
		}
		return texts;
	}

	/** Waits until rows(view, id) are these. */
	protected static void rowsBecome(XListView view, int id, String... want) throws Exception {
		rowsBecome(view, id, Arrays.asList(want));
	}

	/** Waits until rows(view, id) are these. */
	protected static void rowsBecome(XListView view, int id, List<String> want) throws Exception {
		// List equality also checks order, so rows in another order keep the wait going.
		waitUntil("rows " + want, () -> rows(view, id).equals(want));
	}

	/** The texts prefix+from down to prefix+to, then the given ones. */
	protected static List<String> countDown(String prefix, int from, int to, String... then) {
		List<String> texts = new ArrayList<String>();
		// Counts down inclusively; countDown("R", 3, 1, "x") gives R3, R2, R1, x. A from smaller
		// than to gives only the trailing texts.
		for (int i = from; i >= to; i--) {
			texts.add(prefix + i);
		}
		texts.addAll(Arrays.asList(then));
		return texts;
	}

	/** Taps the list's "load more" footer. */
	protected static void loadMore(XListView view) {
		ListAdapter a = view.getAdapter();
		// The footer is always the adapter's last position.
		a.getView(a.getCount() - 1, null, view).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Pulls the list down past its refresh header and lets go. */
	protected static void pull(ListView view) {
		// Presses at y 10, moves from 50 to 400 in steps of 50, and releases at 400. That is a
		// steady drag well past the header.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Long-presses the row at position. */
	protected static void longPress(XListView view, int position) {
		View row = view.getAdapter().getView(position, null, view);
		// Calls the listener directly with the row's view; no touch events are involved.
		view.getOnItemLongClickListener().onItemLongClick(view, row, position, 0);
	}

	/** A list or grid laid out tall enough to hold all its rows. */
	protected static AbsListView laidOut(Activity a, int id) {
		AbsListView l = (AbsListView) a.findViewById(id);
		// An exact 1080 by 40000 size lets every row be measured and laid out at once.
		l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 1080, 40000);
		return l;
	}

	/** The view shows a picture from the server (16 pixels wide), not the layout's default. */
	protected static boolean showsPhoto(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 16;
	}

	/** Waits for the clock's next second, so that what is published next is newer by its time. */
	protected static void nextSecond() throws Exception {
		// Uses whole seconds, so the wait ends when the second counter ticks over, after at most
		// about one second.
		long now = System.currentTimeMillis() / 1000;
		waitUntil("the next second", () -> System.currentTimeMillis() / 1000 > now);
	}

	/** Talks to the school server as another client would (form POST, values encoded here), returns the reply. */
	protected static String server(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Macro.getApiUrl() + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (String kv : form.split("&")) {
			// The limit of 2 keeps any '=' inside a value. Only values are URL-encoded, so a value
			// must not contain '&'.
			String[] p = kv.split("=", 2);
			body.append(body.length() == 0 ? "" : "&").append(p[0]).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// A non-200 status fails here before the body is read.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Rows in a table of the app's database. */
	protected static int rows(String table) {
		// The table name is put straight into the SQL. count(*) always yields one row, so
		// moveToFirst always finds it.
		Cursor c = DataBaseHelper.getInstance(BbcApplication.context).getReadableDatabase()
				.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Hands a finished screen's result to the screen that started it, as the host does. */
	protected static void returnResult(Activity caller, Activity finished) {
		// ShadowActivity matches the result to the caller's request by that request's intent.
		// next() starts the finished screen with the very intent the caller sent, which is why
		// finished.getIntent() works here.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a JPEG picture of that size to the file. */
	protected static void writeJpeg(File f, int width, int height) throws Exception {
		// Camera output paths may name directories that do not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Answers the camera as the host does: the picture is written where the app asked. */
	protected static Intent answerCamera(Intent camera, int width, int height) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG is written to the path of the EXTRA_OUTPUT uri, the place the app asked for.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
		return camera;
	}

	/** Stands in for the host's picture store: queries get its rows in the columns (null: in those asked for). */
	protected static void pictureStore(String[] columns, Object[]... seeded) {
		// A mutable copy, since inserts put new rows at the front.
		List<Object[]> rows = new ArrayList<Object[]>(Arrays.asList(seeded));
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public synchronized Uri insert(Uri uri, ContentValues v) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) {
					// The _ID column gets the new row count, and the other columns are copied from
					// the ContentValues by name. With the one seeded row (id 7), an insert gets id
					// 2, whatever ids already exist.
					row[i] = MediaStore.Images.Media._ID.equals(columns[i]) ? rows.size() + 1 : v.get(columns[i]);
				}
				// Newest first, so queries list an inserted picture before the seeded ones.
				rows.add(0, row);
				// The id in the returned uri equals the _ID just stored, since both are the new
				// row count.
				return ContentUris.withAppendedId(uri, rows.size());
			}

			public synchronized Cursor query(Uri uri, String[] asked, String selection, String[] args, String order) {
				// With null columns, the asked projection names the columns, so seeded rows must
				// match what the app asks for.
				MatrixCursor c = new MatrixCursor(columns == null ? asked : columns);
				for (Object[] row : rows) {
					c.addRow(row);
				}
				return c;
			}

			// The type is unknown, and delete and update change nothing and report zero rows.
			public String getType(Uri uri) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}
}
