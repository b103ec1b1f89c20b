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
import com.norvonix.teacher.activity.ListHomeWorkActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.NewHomeWorkActivity;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.HomeWorkBase;
import com.norvonix.teacher.view.XListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15 read and delete homework, J16 publish homework. */
public class HomeworkTest extends AppTestCase {

	@Test
	public void teacherReadsHomeworkNewestFirstLoadsOlderFromTheServerAndOpensOne() throws Exception {
		publish(1, 10);
		ListHomeWorkActivity list = openHomework();
		XListView view = (XListView) list.findViewById(R.id.homework_dynamic_list);
		rowsBecome(view, h(10, 1));
		loadMore(view);
		rowsBecome(view, h(10, 1, "认识颜色"));

		nextSecond();
		publish(11, 11);
		pull(view);
		rowsBecome(view, h(11, 1, "认识颜色"));

		view.performItemClick(null, 12, 0);
		DetailAnnounceActivity detail = next(list, DetailAnnounceActivity.class);
		assertEquals("认识颜色", text(detail, R.id.detail_announce_title));
		assertEquals("和孩子一起找出家里五种颜色的物品。", text(detail, R.id.detail_announce_content));
	}

	@Test
	public void aTeacherDeletesOnlyOwnHomeworkByLongPress() throws Exception {
		publish(1, 1);
		ListHomeWorkActivity list = openHomework();
		XListView view = (XListView) list.findViewById(R.id.homework_dynamic_list);
		rowsBecome(view, h(1, 1, "认识颜色"));

		// H1 is the headmaster's: a long press offers nothing.
		longPress(view, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		longPress(view, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rowsBecome(view, h(1, 1));
		assertNull(new HomeWorkBase().find(3L));
		waitUntil("the server to drop it", () -> !server("phone/get_homework.do", "class_id=11").contains("认识颜色"));
	}

	@Test
	public void aTeacherPublishesHomeworkForTheClass() throws Exception {
		ListHomeWorkActivity list = openHomework();
		XListView view = (XListView) list.findViewById(R.id.homework_dynamic_list);
		rowsBecome(view, "认识颜色");
		nextSecond();
		click(list, R.id.public_head_in);
		NewHomeWorkActivity publish = next(list, NewHomeWorkActivity.class);
		type(publish, R.id.point_title_value, "数一数");
		type(publish, R.id.point_content_value, "数一数家里有几把椅子。");
		click(publish, R.id.public_head_in);
		waitUntil("the screen to close", () -> publish.isFinishing());
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		rowsBecome(view, "数一数", "认识颜色");
	}

	@Test
	public void homeworkNeedsATitleAndContent() throws Exception {
		ListHomeWorkActivity list = openHomework();
		click(list, R.id.public_head_in);
		NewHomeWorkActivity publish = next(list, NewHomeWorkActivity.class);
		type(publish, R.id.point_content_value, "数一数家里有几把椅子。");
		click(publish, R.id.public_head_in);
		assertEquals(publish.getString(R.string.title_null), lastToast());

		type(publish, R.id.point_title_value, "数一数");
		type(publish, R.id.point_content_value, "");
		click(publish, R.id.public_head_in);
		assertEquals(publish.getString(R.string.content_null), lastToast());
		assertFalse(publish.isFinishing());
		assertFalse(server("phone/get_homework.do", "class_id=11").contains("数一数"));
	}

	// ---------------------------------------------------------------- helpers

	/** The teacher logs in, opens the class tab and taps its homework entry. */
	private ListHomeWorkActivity openHomework() throws Exception {
		awaitHome(loginAs("13800000001", false));
		Activity tab = start(MainClassSpaceActivity.class, new Intent());
		click(tab, R.id.image_class_homework);
		return next(tab, ListHomeWorkActivity.class);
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

	/** Homework "H<from>" down to "H<to>", then the given titles. */
	private static List<String> h(int from, int to, String... then) {
		List<String> titles = new ArrayList<String>();
		for (int i = from; i >= to; i--) {
			titles.add("H" + i);
		}
		titles.addAll(Arrays.asList(then));
		return titles;
	}

	/** The headmaster sets class 11 the homework H<from> up to H<to>. */
	private static void publish(int from, int to) throws Exception {
		for (int i = from; i <= to; i++) {
			server("phone/publish_homework.do", "teacher_id=9&class_id=11&title=H" + i + "&content=C" + i);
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
