/*
 * Tests the home feed for the teacher and parent roles. Each test logs in, then waits until the
 * feed list shows a row for every expected kind of entry. It then checks titles, contents and
 * badges, opens or removes entries, posts new items to the server before a pull, or starts the app
 * again as a new process. Rows are found by the text of their hidden type view, not by position,
 * because new items move the rows down. home() sets controller, so a test can later run the same
 * feed through its lifecycle.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.teacher.activity.DetailChatActivity;
import com.norvonix.teacher.activity.DetailCookActivity;
import com.norvonix.teacher.activity.DetailSchoolActivity;
import com.norvonix.teacher.activity.ListAbsenceActivity;
import com.norvonix.teacher.activity.ListAnnounceActivity;
import com.norvonix.teacher.activity.ListClassspaceOrStudentShowActivity;
import com.norvonix.teacher.activity.ListHomeWorkActivity;
import com.norvonix.teacher.activity.ListSingleStudentInoutActivity;
import com.norvonix.teacher.activity.ListSingleStudentPointActivity;
import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainParentsSpaceActivity;
import com.norvonix.teacher.activity.MainTeacherSpaceActivity;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.view.NineGridView;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J6-J9: the home feed of each role, opening and removing its entries, and the school showcase. */
@Config(qualifiers = "h1200dp")
public class FeedTest extends AppTestCase {
	/** The kinds of entry in the feed of a teacher and of a parent. */
	private static final int[] TEACHER = { 3, 5, 6, 7, 9, 10, 1017, 1020 }, PARENT = { 3, 5, 6, 7, 8, 9, 11, 1006, 1017, 1020 };
	/** The screen each kind of entry opens, and the list it shows. */
	private static final Object[][] SCREENS = { { 3, ListAnnounceActivity.class, R.id.notice_dynamic_list },
			{ 5, DetailCookActivity.class, R.id.cook_dynamic_list }, { 6, DetailCookActivity.class, R.id.cook_dynamic_list },
			{ 7, ListClassspaceOrStudentShowActivity.class, R.id.listview_class_show },
			{ 8, ListClassspaceOrStudentShowActivity.class, R.id.listview_class_show },
			{ 9, ListHomeWorkActivity.class, R.id.homework_dynamic_list }, { 10, ListAbsenceActivity.class, R.id.absence_dynamic_list },
			{ 11, ListSingleStudentPointActivity.class, R.id.notice_dynamic_list },
			{ 1006, ListSingleStudentInoutActivity.class, R.id.in_list }, { 1017, DetailChatActivity.class, R.id.listview } };
	/**
	 * Set only by home(). It stays null for a feed reached through restart(), so lifecycle cycling
	 * works only on a feed opened by home().
	 */
	private ActivityController<MainDynamicActivity> controller;

	/** Logs in as a remembered user and waits until the feed shows a row of each given kind. */
	private MainDynamicActivity home(String account, int... kinds) throws Exception {
		Login login = loginAs(account, true);
		// The feed is not started at once, so the test waits until Login has recorded a started
		// activity and only then takes it.
		waitUntil("the home feed", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(MainDynamicActivity.class.getName(), started.getComponent().getClassName());
		// The feed is built from the intent Login started, so it receives the extras a real launch
		// would carry.
		controller = Robolectric.buildActivity(MainDynamicActivity.class, started).setup();
		return shows(controller.get(), kinds);
	}

	private static MainDynamicActivity shows(MainDynamicActivity home, int... kinds) throws Exception {
		// Only rows that are laid out as ListView children can match. The tall h1200dp screen
		// keeps every kind laid out at the same time.
		waitUntil("the feed rows", () -> IntStream.of(kinds).allMatch(kind -> row(home, kind) != null));
		return home;
	}

	/** The shown row of a kind (found by its hidden type text), or null. */
	private static View row(Activity home, int kind) {
		ListView list = (ListView) home.findViewById(R.id.dynamic_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView type = (TextView) list.getChildAt(i).findViewById(R.id.dynamic_type);
			// Children with no dynamic_type view are skipped by the null check. The kind is
			// compared as text, so kind 1017 matches only a type text of exactly "1017".
			if (type != null && type.getText().toString().equals(String.valueOf(kind))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The unread count shown on a row, or null without a visible badge. */
	private static String badge(View row) {
		// The row must be a ViewGroup with the BadgeView as a direct child. A hidden badge counts
		// as no badge, which is how an entry that has been read shows up.
		ViewGroup g = (ViewGroup) row;
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof BadgeView && g.getChildAt(i).getVisibility() == View.VISIBLE) {
				return ((TextView) g.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	/** Taps the row of a kind, checks the screen it starts and starts it. */
	private static <T extends Activity> T open(MainDynamicActivity home, int kind, Class<T> screen) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.dynamic_list);
		View row = row(home, kind);
		// getPositionForView returns the adapter position, which counts header views, so the click
		// listener gets the same position a real tap would give.
		list.performItemClick(row, list.getPositionForView(row), 0);
		return next(home, screen);
	}

	/** Opens the entry of each kind in turn (1020: the corner) and waits until the screen it opens shows rows. */
	private static void opensEach(MainDynamicActivity home, int[] kinds, Class<? extends Activity> corner) throws Exception {
		for (int kind : kinds) {
			for (Object[] s : SCREENS) {
				// Each kind is looked up in SCREENS. For example, kind 9 opens
				// ListHomeWorkActivity and waits for rows in homework_dynamic_list. Kinds with no
				// entry, such as 1020, open nothing in this loop.
				if (s[0].equals(kind)) {
					listed(open(home, kind, ((Class<?>) s[1]).asSubclass(Activity.class)), (Integer) s[2]);
				}
			}
		}
		// Kind 1020 is handled separately because its screen depends on the role and is passed in
		// as corner. Both corner screens show advise_list.
		listed(open(home, 1020, corner), R.id.advise_list);
	}

	/** Waits until the screen's list shows rows. */
	private static void listed(Activity screen, int listId) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// A list counts as filled only when it has more adapter items than header and footer
		// views. For example, a count of 2 with one header and one footer means there is no data
		// row yet.
		waitUntil(screen.getClass().getSimpleName() + " rows", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
	}

	@Test
	public void teacherFeedSumsEachKindAndPullBringsTheNewNotice() throws Exception {
		MainDynamicActivity home = home("13800000001", TEACHER);
		assertEquals("班级通知", text(row(home, 3), R.id.dynamic_title));
		assertEquals("家长会", text(row(home, 3), R.id.dynamic_content));
		assertEquals("2", badge(row(home, 3)));
		assertEquals("陈妈妈", text(row(home, 1017), R.id.dynamic_title));
		assertEquals("刘小刚请假", text(row(home, 10), R.id.dynamic_title));
		assertEquals("1", badge(row(home, 10)));
		// The stored counts match the first load: two notices behind the notice badge of 2, and
		// one absence behind the absence badge of 1.
		assertEquals(2, rows("table_notice"));
		assertEquals(2, rows("table_cook_course"));
		assertEquals(1, rows("table_homework"));
		assertEquals(1, rows("table_albumn"));
		assertEquals(1, rows("table_absence"));
		assertEquals(1, rows("table_message"));

		// A notice for the whole school is posted before the pull. Afterwards the notice badge
		// goes from 2 to 3, the row names the new notice, and a third notice is stored.
		server("phone/publish_announce.do", "school_id=1&account_id=9&type=1&reference_id=1&title=国庆放假&content=10月1日至7日放假。");
		// Two of a kind in one reply: the row names the newer.
		server("phone/publish_homework.do", "class_id=11&teacher_id=1&title=数一数&content=数椅子。");
		server("phone/publish_homework.do", "class_id=11&teacher_id=2&title=唱儿歌&content=唱一首。");
		server("phone/multiupload.do", "type=2&reference_id=11&account_id=1&title=拍球&content=拍球");
		server("phone/multiupload.do", "type=2&reference_id=11&account_id=2&title=跳绳&content=跳绳");
		pull((ListView) home.findViewById(R.id.dynamic_list));
		waitUntil("the new notice", () -> "3".equals(badge(row(home, 3))));
		// The homework row's content is a generated sentence, not the posted title or content. The
		// post row shows the content of the later of the two posts.
		waitUntil("the newest homework and post", () -> "李老师发布了宝宝的作业。".equals(text(row(home, 9), R.id.dynamic_content))
				&& "跳绳".equals(text(row(home, 7), R.id.dynamic_content)));
		assertEquals("全校通知", text(row(home, 3), R.id.dynamic_title));
		assertEquals("国庆放假", text(row(home, 3), R.id.dynamic_content));
		assertEquals(3, rows("table_notice"));
	}

	@Test
	public void aPullWithoutNetworkSaysSoAndKeepsTheFeed() throws Exception {
		MainDynamicActivity home = home("13800000001", TEACHER);
		server.stop();
		// The login's toasts are cleared so that the wait below can only be met by a toast raised
		// by the pull.
		ShadowToast.reset();
		pull((ListView) home.findViewById(R.id.dynamic_list));
		waitUntil("the network message", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(home.getString(R.string.net_error), lastToast());
		// The badge is still 2 and the header hint is back to its idle text. So a failed pull
		// neither clears the feed nor leaves the header stuck refreshing.
		assertEquals("2", badge(row(home, 3)));
		assertEquals("下拉刷新", text(home, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void parentFeedAlsoHasTheChildsAlbumPointsAndAttendance() throws Exception {
		setRole(3);
		MainDynamicActivity home = home("13900000001", PARENT);
		assertEquals("小明的画", text(row(home, 8), R.id.dynamic_content));
		assertEquals("宝宝表现", text(row(home, 11), R.id.dynamic_title));
		assertEquals("宝宝考勤", text(row(home, 1006), R.id.dynamic_title));
		// In SCREENS, kind 10 opens the absence list. It is a teacher kind and must not appear in
		// a parent's feed.
		assertNull(row(home, 10));
	}

	@Test
	public void teacherOpensEachKindOfEntry() throws Exception {
		MainDynamicActivity home = home("13800000001", TEACHER);
		opensEach(home, TEACHER, MainTeacherSpaceActivity.class);
	}

	@Test
	public void parentOpensEachKindOfEntry() throws Exception {
		setRole(3);
		MainDynamicActivity home = home("13900000001", PARENT);
		opensEach(home, PARENT, MainParentsSpaceActivity.class);
	}

	@Test
	public void anOpenedEntryLosesItsBadgeAlsoWhenNewsMoveTheRows() throws Exception {
		MainDynamicActivity home = home("13800000001", TEACHER);
		open(home, 3, ListAnnounceActivity.class);
		// Opening the notice list marks the notice entry as read. The feed is then taken from
		// pause back to resume, as if the user had returned, and the badge must be gone.
		controller.pause().stop().restart().start().resume();
		shows(home, 3);
		assertNull(badge(row(home, 3)));

		// A homework of a later second comes first in the feed, so every row moves down.
		nextSecond();
		server("phone/publish_homework.do", "class_id=11&teacher_id=1&title=数一数&content=数一数家里的椅子。");
		pull((ListView) home.findViewById(R.id.dynamic_list));
		waitUntil("the new homework", () -> "2".equals(badge(row(home, 9))));
		ListView list = (ListView) home.findViewById(R.id.dynamic_list);
		// The positions count the header, so position 1 is the top data row and the new homework
		// sits there. The notice row has moved down yet stays without a badge, so the read state
		// follows the entry, not the row position.
		assertEquals(1, list.getPositionForView(row(home, 9)));
		assertNull(badge(row(home, 3)));
	}

	/** Long-presses the row of a kind and confirms its removal. */
	private static void remove(MainDynamicActivity home, int kind) throws Exception {
		ListView list = (ListView) shows(home, kind).findViewById(R.id.dynamic_list);
		View row = row(home, kind);
		// The long-click listener is called with the row's adapter position, just as a long press
		// would. This raises the confirmation dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		// The latest dialog is checked by its message first, so the click confirms the removal
		// prompt and not some earlier dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("删除该条记录?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aRemovedEntryStaysGoneAfterARestart() throws Exception {
		MainDynamicActivity home = home("13800000001", TEACHER);
		remove(home, 9);
		shows(home, 3);
		assertNull(row(home, 9));

		// These are the TEACHER kinds without 9. After the restart they must all come back while
		// kind 9 stays removed.
		int[] left = { 3, 5, 6, 7, 10, 1017, 1020 };
		home = shows(restart(), left);
		assertNull(row(home, 9));

		// The last one removed empties the feed.
		for (int kind : left) {
			remove(home, kind);
		}
		// A final copy is needed because the lambda cannot capture home, which was reassigned.
		MainDynamicActivity emptied = home;
		waitUntil("an empty feed", () -> IntStream.of(TEACHER).allMatch(kind -> row(emptied, kind) == null));
	}

	/** A new process: the remembered user goes home again. */
	private static MainDynamicActivity restart() throws Exception {
		for (String[] s : new String[][] { { "database.DataBaseHelper", "sSingleton" },
				{ "common.util.ShareUtil", "sSingleton" }, { "manager.UserDataManager", "instance" } }) {
			// Reflection clears the DataBaseHelper, ShareUtil and UserDataManager singletons, so
			// each is built again on next use as in a new process. Nothing stored is deleted.
			setStatic(Class.forName("com.norvonix.teacher." + s[0]), s[1], null);
		}
		return next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), MainDynamicActivity.class);
	}

	@Test
	public void aRestartCountsOnlyWhatIsNew() throws Exception {
		setRole(3);
		MainDynamicActivity home = home("13900000001", 11, 1006, 1020);
		assertEquals("111", badge(row(home, 11)) + badge(row(home, 1006)) + badge(row(home, 1020)));
		server("phone/comment_student.do", "title=午睡&class_id=11&student_id=101&teacher_id=1&content=午睡很好。");
		server("teacher/phone/signinout.do", "class_id=11&teacher_id=1&type=2&students={\"students\":[{\"student_id\":101}]}");
		MainDynamicActivity again = shows(restart(), 11, 1006, 1020);
		waitUntil("the new point and sign-out", () -> !UserDataManager.getInstance().getDynamicContainer().getShareInfoData(3).isEmpty()
				&& !"1".equals(badge(row(again, 11))) && !"1".equals(badge(row(again, 1006))));
		// Kinds 11 and 1006 each go from 1 to 2 for their one new item, and 1020 stays at 1. So
		// "221" shows that items seen before the restart are not counted twice.
		assertEquals("221", badge(row(again, 11)) + badge(row(again, 1006)) + badge(row(again, 1020)));
	}

	@Test
	public void schoolShowcaseShowsTheDescriptionAndPictures() throws Exception {
		MainDynamicActivity home = home("13800000001", 3);
		click(home, R.id.public_head_in);
		DetailSchoolActivity school = next(home, DetailSchoolActivity.class);
		assertEquals("阳光幼儿园创办于2005年，现有两个班级，环境优美，师资优良。", text(school, R.id.school_desc_content));
		NineGridView grid = (NineGridView) school.findViewById(R.id.school_nine_grid);
		assertEquals(2, grid.getChildCount());
		// Each grid cell's first child is its ImageView. It holds a BitmapDrawable only after the
		// picture has loaded, so both cells are waited for.
		waitUntil("the pictures", () -> ((ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) ((ViewGroup) grid.getChildAt(1)).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		click(school, R.id.public_head_back);
		assertEquals(true, school.isFinishing());
	}
}
