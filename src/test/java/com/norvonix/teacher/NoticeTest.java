package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvonix.teacher.activity.DetailAnnounceActivity;
import com.norvonix.teacher.activity.ListAnnounceActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainStudentSpaceActivity;
import com.norvonix.teacher.activity.NewAnnounceActivity;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.NoticeBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.view.XListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13 read and delete notices, J14 publish a notice. */
public class NoticeTest extends AppTestCase {

	@Test
	public void teacherReadsNoticesNewestFirstLoadsOlderFromTheServerAndOpensOne() throws Exception {
		publish(1, 10);
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		XListView view = (XListView) list.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, n(10, 1));

		// Nothing older is cached, so "load more" asks the server.
		loadMore(view);
		rowsBecome(view, n(10, 1, "家长会", "开学通知"));

		nextSecond();
		publish(11, 11);
		pull(view);
		rowsBecome(view, n(11, 1, "家长会", "开学通知"));

		view.performItemClick(null, 12, 0);
		DetailAnnounceActivity detail = next(list, DetailAnnounceActivity.class);
		assertEquals("家长会", text(detail, R.id.detail_announce_title));
		assertEquals("本周五下午三点在大一班教室召开家长会。", text(detail, R.id.detail_announce_content));
		assertEquals("王老师", text(detail, R.id.detail_announce_publish));
	}

	@Test
	public void olderPagesComeFromTheLocalTableFirstThenFromTheServer() throws Exception {
		publish(1, 20);
		XListView view = (XListView) openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce)
				.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, n(20, 11));
		loadMore(view);
		rowsBecome(view, n(20, 1));

		// The app restarts: pages come back from the local table, the server only after them.
		setStatic(UserDataManager.class, "instance", null);
		view = (XListView) openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce)
				.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, n(20, 11));
		loadMore(view);
		assertEquals(n(20, 1), rows(view));
		loadMore(view);
		rowsBecome(view, n(20, 1, "家长会", "开学通知"));
	}

	@Test
	public void aTeacherDeletesOnlyAnOwnNoticeByLongPress() throws Exception {
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		XListView view = (XListView) list.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, "家长会", "开学通知");

		// The headmaster's notice: a long press offers nothing.
		longPress(view, 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		longPress(view, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rowsBecome(view, "开学通知");
		assertNull(new NoticeBase().find(2L));
		waitUntil("the server to drop it", () -> !server("phone/get_announce.do", "account_id=1&school_id=1").contains("家长会"));
	}

	@Test
	public void aTeacherPublishesAClassNoticeThatParentsOfTheClassRead() throws Exception {
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		XListView view = (XListView) list.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, "家长会", "开学通知");
		nextSecond();
		click(list, R.id.public_head_in);
		NewAnnounceActivity publish = next(list, NewAnnounceActivity.class);
		click(publish, R.id.radioClass);
		type(publish, R.id.pubinfo_title_value, "春游");
		type(publish, R.id.pubinfo_content_value, "下周三去公园春游。");
		click(publish, R.id.public_head_in);
		waitUntil("the screen to close", () -> publish.isFinishing());
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		rowsBecome(view, "春游", "家长会", "开学通知");

		setRole(3);
		setStatic(UserDataManager.class, "instance", null);
		view = (XListView) openNotices("13900000001", MainStudentSpaceActivity.class, R.id.image_student_notice)
				.findViewById(R.id.notice_dynamic_list);
		rowsBecome(view, "春游", "家长会", "开学通知");
	}

	@Test
	public void aNoticeNeedsATypeAndATitle() throws Exception {
		ListAnnounceActivity list = openNotices("13800000001", MainClassSpaceActivity.class, R.id.image_class_announce);
		click(list, R.id.public_head_in);
		NewAnnounceActivity publish = next(list, NewAnnounceActivity.class);
		type(publish, R.id.pubinfo_title_value, "春游");
		click(publish, R.id.public_head_in);
		assertEquals("请选择通知类型", lastToast());

		click(publish, R.id.radioAall);
		type(publish, R.id.pubinfo_title_value, "");
		click(publish, R.id.public_head_in);
		assertEquals(publish.getString(R.string.title_null), lastToast());
		assertFalse(publish.isFinishing());
		assertFalse(server("phone/get_announce.do", "account_id=1&school_id=1").contains("春游"));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, opens the space tab and taps its notice entry. */
	private ListAnnounceActivity openNotices(String account, Class<? extends Activity> space, int entry) throws Exception {
		awaitHome(loginAs(account, false));
		Activity tab = start(space, new Intent());
		click(tab, entry);
		return next(tab, ListAnnounceActivity.class);
	}

	private static List<String> rows(XListView view) {
		ListAdapter a = view.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < a.getCount() - 1; i++) {
			titles.add(((TextView) a.getView(i, null, view).findViewById(R.id.announce_title)).getText().toString());
		}
		return titles;
	}

	private static void rowsBecome(XListView view, String... titles) throws Exception {
		rowsBecome(view, Arrays.asList(titles));
	}

	private static void rowsBecome(XListView view, List<String> want) throws Exception {
		waitUntil("rows " + want, () -> rows(view).equals(want));
	}

	/** Notices "N<from>" down to "N<to>", then the given titles. */
	private static List<String> n(int from, int to, String... then) {
		List<String> titles = new ArrayList<String>();
		for (int i = from; i >= to; i--) {
			titles.add("N" + i);
		}
		titles.addAll(Arrays.asList(then));
		return titles;
	}

	/** The headmaster publishes the school notices N<from> up to N<to>. */
	private static void publish(int from, int to) throws Exception {
		for (int i = from; i <= to; i++) {
			server("phone/publish_announce.do", "account_id=9&type=1&reference_id=1&title=N" + i + "&content=C" + i);
		}
	}

	private static void loadMore(XListView view) {
		ListAdapter a = view.getAdapter();
		a.getView(a.getCount() - 1, null, view).findViewById(R.id.xlistview_footer_content).performClick();
	}

	private static void pull(XListView view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static void longPress(XListView view, int position) {
		View row = view.getAdapter().getView(position, null, view);
		view.getOnItemLongClickListener().onItemLongClick(view, row, position, 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the clock's next second, so that what is published next is newer by its time. */
	private static void nextSecond() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		waitUntil("the next second", () -> System.currentTimeMillis() / 1000 > now);
	}

	/** Talks to the school server as another client would (form POST), returns the reply. */
	private static String server(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Macro.getApiUrl() + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (String kv : form.split("&")) {
			String[] p = kv.split("=", 2);
			body.append(body.length() == 0 ? "" : "&").append(p[0]).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
