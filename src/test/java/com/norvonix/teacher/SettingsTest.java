/*
 * Covers the settings tab. Each labelled entry starts its own screen, and about and help show
 * their text. Feedback is stored on the test server, and empty feedback is refused. Clearing the
 * cache empties every local table in TABLES before the home feed fills them again from the server.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.norvonix.teacher.activity.ActivityAboutActivity;
import com.norvonix.teacher.activity.ActivityHelpActivity;
import com.norvonix.teacher.activity.ActivityModifyPwdActivity;
import com.norvonix.teacher.activity.ActivitySettingLastExitActivity;
import com.norvonix.teacher.activity.DetailSettingAccountinfoActivity;
import com.norvonix.teacher.activity.DetailSettingFeedActivity;
import com.norvonix.teacher.activity.DetailTeacherActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The settings tab: its entries, J40 feedback, J41 about and help, J42 clearing the cache. */
public class SettingsTest extends AppTestCase {
	private static final String[] TABLES = { "table_notice", "table_cook_course", "table_albumn", "table_homework",
			"table_absence", "table_message", "table_inout" };

	@Test
	public void eachEntryStartsItsScreen() throws Exception {
		MainSettingActivity settings = settingsTab("13800000001", false);
		Object[][] entries = { { "账号信息", DetailSettingAccountinfoActivity.class },
				{ "教师资料", DetailTeacherActivity.class }, { "修改密码", ActivityModifyPwdActivity.class },
				{ "关于我们", ActivityAboutActivity.class }, { "帮助", ActivityHelpActivity.class },
				{ "意见反馈", DetailSettingFeedActivity.class }, { "退出登录", ActivitySettingLastExitActivity.class } };
		// getNextStartedActivity takes each intent off the queue, so every check sees only the
		// screen its own entry started.
		for (Object[] entry : entries) {
			clickText(settings, (String) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(),
					shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutAndHelpShowTheirText() throws Exception {
		MainSettingActivity settings = settingsTab("13800000001", false);
		clickText(settings, "关于我们");
		Activity about = next(settings, ActivityAboutActivity.class);
		// Collects all the texts under the screen's decor view and looks for a known phrase.
		assertTrue(texts(about.getWindow().getDecorView()).contains("家园互动平台"));
		clickText(settings, "帮助");
		Activity help = next(settings, ActivityHelpActivity.class);
		assertTrue(texts(help.getWindow().getDecorView()).contains("忘记密码"));
		// The back button in the header closes help.
		click(help, R.id.public_head_back);
		assertTrue(help.isFinishing());
	}

	@Test
	public void feedbackReachesTheServerAndEmptyTextIsRefused() throws Exception {
		MainSettingActivity settings = settingsTab("13800000001", false);
		clickText(settings, "意见反馈");
		DetailSettingFeedActivity feed = next(settings, DetailSettingFeedActivity.class);
		// Sending with no text is refused with content_null.
		click(feed, R.id.public_head_in);
		assertEquals(feed.getString(R.string.content_null), lastToast());

		type(feed, R.id.feed_content_value, "希望增加视频功能");
		click(feed, R.id.public_head_in);
		waitUntil("the feedback to be sent", () -> feed.isFinishing());
		assertEquals(feed.getString(R.string.bbshow_all_success), lastToast());
		boolean stored = false;
		// Looks through the server's stored items. Each has a map f, and one must be addressed to
		// feedback with the typed text.
		for (Object item : (List<?>) field(server, "items")) {
			Map<?, ?> f = (Map<?, ?>) field(item, "f");
			stored |= "feedback".equals(f.get("to")) && "希望增加视频功能".equals(f.get("content"));
		}
		assertTrue(stored);
	}

	@Test
	public void clearingTheCacheEmptiesTheTablesAndTheListsFillAgain() throws Exception {
		MainSettingActivity settings = settingsTab("13800000001", false);
		// Waits until the home feed is stored, so clearing has rows to remove and the empty tables
		// below mean something.
		waitUntil("the home feed to be stored", () -> rows("table_notice") > 0 && rows("table_homework") > 0);
		clickText(settings, "清理缓存");
		assertEquals("缓存清理成功", lastToast());
		for (String table : TABLES) {
			assertEquals(table, 0, rows(table));
		}

		click(settings, R.id.img_dynamic);
		MainDynamicActivity again = next(settings, MainDynamicActivity.class);
		// After the clear the feed comes from the server again, giving exactly 2 notices and 1
		// homework. The list then shows more than two rows.
		waitUntil("the feed to come again from the server", () -> rows("table_notice") == 2 && rows("table_homework") == 1);
		assertTrue(((ListView) again.findViewById(R.id.dynamic_list)).getAdapter().getCount() > 2);
	}
}
