/*
 * Drives the notice list screens against the test server, end to end. The headmaster account
 * publishes numbered notices N1 to Nn through the server's publish call. A teacher or parent then
 * logs in and opens the list from a space tab. Each test checks the titles shown after the first
 * load, after load-more or pull-to-refresh, after a long-press delete, or after publishing. The
 * server also holds the notices 家长会 and 开学通知, which every expected list puts after all N notices
 * once older pages come from the server. Tests that reopen a list first clear UserDataManager's
 * static instance, so the app starts a new session.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvonix.teacher.activity.DetailAnnounceActivity;
import com.norvonix.teacher.activity.ListAnnounceActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainStudentSpaceActivity;
import com.norvonix.teacher.activity.NewAnnounceActivity;
import com.norvonix.teacher.database.NoticeBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13 read and delete notices, J14 publish a notice. */
public class NoticeTest extends AppTestCase {

	@Test
	public void teacherReadsNoticesNewestFirstLoadsOlderFromTheServerAndOpensOne() throws Exception {
		// Ten notices fill one page, since the next test shows a first page of ten titles. So only
		// N10 down to N1 appear here, and neither of the server's older notices does.
		publish(1, 10);
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		XListView view = (XListView) list.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, R.id.announce_title, countDown("N", 10, 1));

		// Nothing older is cached, so "load more" asks the server.
		loadMore(view);
		rowsBecome(view, R.id.announce_title, countDown("N", 10, 1, "家长会", "开学通知"));

		// Moves on a second before publishing, so N11 is newer than everything already listed and
		// the pull puts it at the top.
		nextSecond();
		publish(11, 11);
		pull(view);
		rowsBecome(view, R.id.announce_title, countDown("N", 11, 1, "家长会", "开学通知"));

		// Position 12 counts the list's header at 0, N11 to N1 at 1 to 11, and so lands on 家长会.
		view.performItemClick(null, 12, 0);
		DetailAnnounceActivity detail = next(list, DetailAnnounceActivity.class);
		assertEquals("家长会", text(detail, R.id.detail_announce_title));
		assertEquals("本周五下午三点在大一班教室召开家长会。", text(detail, R.id.detail_announce_content));
		assertEquals("王老师", text(detail, R.id.detail_announce_publish));
	}

	@Test
	public void olderPagesComeFromTheLocalTableFirstThenFromTheServer() throws Exception {
		// Twenty notices make two pages of ten: N20 to N11 on opening and N10 to N1 after one
		// load-more.
		publish(1, 20);
		XListView view = (XListView) openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce)
				.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, R.id.announce_title, countDown("N", 20, 11));
		loadMore(view);
		rowsBecome(view, R.id.announce_title, countDown("N", 20, 1));

		// The app restarts: pages come back from the local table, the server only after them.
		setStatic(UserDataManager.class, "instance", null);
		view = (XListView) openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce)
				.findViewById(R.id.notice_dynamic_list);
		// After the restart the first page is again N20 to N11.
		rowsBecome(view, R.id.announce_title, countDown("N", 20, 11));
		loadMore(view);
		// The second page comes from the local table, so it is checked at once without waiting.
		// The two older server notices are not among its rows.
		assertEquals(countDown("N", 20, 1), rows(view, R.id.announce_title));
		loadMore(view);
		// Only the third load-more, with the local table used up, goes to the server and adds 家长会
		// and 开学通知.
		rowsBecome(view, R.id.announce_title, countDown("N", 20, 1, "家长会", "开学通知"));
	}

	@Test
	public void aSecondNoticeListLeavesTheFirstItsOwnAnswers() throws Exception {
		ListAnnounceActivity first = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		XListView view = (XListView) first.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, R.id.announce_title, "家长会", "开学通知");
		// The same list opened once more, as the home feed's notice row opens it.
		answered("the second list", start(ListAnnounceActivity.class, new Intent().putExtra("role", 2)));

		// The first list is pulled after the second list has opened. Its rows gain N1 and its
		// header hint reads 下拉刷新 again, which shows it still handles its own refresh.
		nextSecond();
		publish(1, 1);
		pull(view);
		rowsBecome(view, R.id.announce_title, "N1", "家长会", "开学通知");
		assertEquals("下拉刷新", text(first, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void aTeacherDeletesOnlyAnOwnNoticeByLongPress() throws Exception {
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		XListView view = (XListView) list.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, R.id.announce_title, "家长会", "开学通知");

		// The headmaster's notice: a long press offers nothing.
		longPress(view, 2);
		// Position 2, after the header and 家长会, is 开学通知. No dialog was created for it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Position 1 is 家长会. Confirming the dialog removes it from the rows and from NoticeBase,
		// where its id is 2.
		longPress(view, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rowsBecome(view, R.id.announce_title, "开学通知");
		assertNull(new NoticeBase().find(2L));
		// The server is polled, because its copy is dropped only after the list has already
		// changed.
		waitUntil("the server to drop it", () -> !server("phone/get_announce.do", "account_id=1&school_id=1").contains("家长会"));
	}

	@Test
	public void aTeacherPublishesAClassNoticeThatParentsOfTheClassRead() throws Exception {
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		XListView view = (XListView) list.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, R.id.announce_title, "家长会", "开学通知");
		// A second later, so that 春游 sorts before both older notices.
		nextSecond();
		click(list, R.id.public_head_in);
		NewAnnounceActivity publish = next(list, NewAnnounceActivity.class);
		click(publish, R.id.radioClass);
		type(publish, R.id.pubinfo_title_value, "春游");
		type(publish, R.id.pubinfo_content_value, "下周三去公园春游。");
		click(publish, R.id.public_head_in);
		waitUntil("the screen to close", () -> publish.isFinishing());
		// The publish screen was started for a result. Handing RESULT_OK back to the list is what
		// makes it show 春游 at the top.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		rowsBecome(view, R.id.announce_title, "春游", "家长会", "开学通知");

		// Clears the session and logs in as a role 3 account from the student space, which must
		// see the same three notices.
		setRole(3);
		setStatic(UserDataManager.class, "instance", null);
		view = (XListView) openNotices("13900000001", MainStudentSpaceActivity.class, R.id.image_student_notice)
				.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, R.id.announce_title, "春游", "家长会", "开学通知");
	}

	@Test
	public void aNoticeNeedsATypeAndATitle() throws Exception {
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		click(list, R.id.public_head_in);
		NewAnnounceActivity publish = next(list, NewAnnounceActivity.class);
		type(publish, R.id.pubinfo_title_value, "春游");
		click(publish, R.id.public_head_in);
		// The title is filled but no type is chosen, and the type message is what shows.
		assertEquals("请选择通知类型", lastToast());

		click(publish, R.id.radioAall);
		// A type is chosen now but the title is emptied, so only the title check can refuse.
		type(publish, R.id.pubinfo_title_value, "");
		click(publish, R.id.public_head_in);
		assertEquals(publish.getString(R.string.title_null), lastToast());
		assertFalse(publish.isFinishing());
		// Neither refusal sent anything: account 1's notices on the server have no 春游.
		assertFalse(server("phone/get_announce.do", "account_id=1&school_id=1").contains("春游"));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, opens the space tab and taps its notice entry. */
	private ListAnnounceActivity openNotices(String account, Class<? extends Activity> space, int entry) throws Exception {
		return openFrom(account, space, entry, ListAnnounceActivity.class);
	}

	/** The headmaster publishes the school notices N<from> up to N<to>. */
	private static void publish(int from, int to) throws Exception {
		// Calls the server once per number in ascending order, so N<to> is the newest. If from is
		// greater than to, nothing is published.
		for (int i = from; i <= to; i++) {
			// Each title is N plus its number, the form countDown builds the expected rows from.
			server("phone/publish_announce.do", "account_id=9&type=1&reference_id=1&title=N" + i + "&content=C" + i);
		}
	}
}
