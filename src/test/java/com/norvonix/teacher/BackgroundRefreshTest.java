/*
 * Tests the background refresh from a device boot onward. bootAndPoll clears the UserDataManager
 * singleton to act as a fresh process, sends the boot broadcast, checks that BbcService was
 * started, builds that service from the same intent and runs its dynamicTask once by hand rather
 * than waiting for a timer. The tests then read the feed, the local tables, and the log tag bbclog
 * to see what the poll did.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.common.receiver.BbcService;
import com.norvonix.teacher.manager.DynamicManager;
import com.norvonix.teacher.manager.UserDataManager;

import java.util.TimerTask;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The background refresh: the boot broadcast starts BbcService, whose task fetches and parses the remembered user's latest business. */
public class BackgroundRefreshTest extends AppTestCase {

	@Test
	public void bootStartsTheServiceWhoseTaskParsesEveryKindIntoTablesAndFeed() throws Exception {
		setRole(3);
		Login login = loginAs("13900000001", true);
		// The login is done once the login screen has started its next screen.
		waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);

		ServiceController<BbcService> service = bootAndPoll();
		DynamicManager feed = UserDataManager.getInstance().getDynamicManager();
		// The poll must have left a feed entry under every one of these ten keys.
		waitUntil("every kind in the feed",
				() -> IntStream.of(3, 5, 6, 7, 8, 9, 11, 1006, -1, 1020).allMatch(key -> feed.getDynamicFromMap(key) != null));
		// The service is destroyed before the checks so its timer stops.
		service.destroy();
		assertEquals("宝宝表现", feed.getDynamicFromMap(11).title);
		assertEquals(2, rows("table_notice"));
		assertEquals(2, rows("table_cook_course"));
		assertEquals(1, rows("table_homework"));
		assertEquals(2, rows("table_albumn"));
		assertEquals(1, rows("table_inout"));
		assertEquals(1, rows("table_message"));
		// The feed is saved: a new process reads it back.
		setStatic(UserDataManager.class, "instance", null);
		assertEquals(feed.getDynamicCount(), UserDataManager.getInstance().getDynamicManager().getDynamicCount());
	}

	@Test
	public void withoutARememberedUserThePollAsksForNoAccountData() throws Exception {
		Login login = loginAs("13800000001", false);
		waitUntil("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		ShadowLog.reset();
		bootAndPoll().destroy();
		// Without a remembered user, no poll request logged under bbclog may carry an account_id.
		assertFalse(ShadowLog.getLogsForTag("bbclog").stream().anyMatch(log -> log.msg.contains("account_id")));
	}

	/** The device restarts (a fresh process, only what was saved is left) and the started service polls once. */
	private static ServiceController<BbcService> bootAndPoll() throws Exception {
		setStatic(UserDataManager.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling runs the boot receiver, which is what starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BbcService.class.getName(), started.getComponent().getClassName());
		// The service is built with the very intent that was started, and only created; the task
		// is then run directly.
		ServiceController<BbcService> service = Robolectric.buildService(BbcService.class, started).create();
		((TimerTask) field(service.get(), "dynamicTask")).run();
		return service;
	}
}
