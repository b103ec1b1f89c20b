package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvonix.teacher.activity.ListAbsenceActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.AbsenceBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.view.XListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J17: the teacher reviews the class's absence requests and confirms one. */
public class AbsenceTest extends AppTestCase {

	@Test
	public void teacherPagesTheClassAbsencesAndConfirmsOne() throws Exception {
		request(1, 10);
		XListView view = openAbsences();
		rowsBecome(view, r(10, 1));
		loadMore(view);
		rowsBecome(view, r(10, 1, "感冒发烧"));
		request(11, 11);
		pull(view);
		rowsBecome(view, r(11, 1, "感冒发烧"));

		view.getAdapter().getView(12, null, view).findViewById(R.id.absence_confirm).performClick();
		assertEquals("已向家长确认", lastToast());
		assertEquals("已确认", button(view, 12));
		assertEquals(1, new AbsenceBase().find(11L).state);
		waitUntil("the server to hold it confirmed", () -> serverState(11) == 1);
		assertEquals("确认", button(view, 11));
	}

	@Test
	public void tappingARowDoesNotConfirmIt() throws Exception {
		XListView view = openAbsences();
		rowsBecome(view, "感冒发烧");
		view.performItemClick(null, 1, 0);

		// After a restart the row comes from the local table: still to be confirmed.
		setStatic(UserDataManager.class, "instance", null);
		view = openAbsences();
		rowsBecome(view, "感冒发烧");
		assertEquals("确认", button(view, 1));
	}

	// ---------------------------------------------------------------- helpers

	/** The teacher logs in, opens the class tab and taps its absence entry. */
	private XListView openAbsences() throws Exception {
		awaitHome(loginAs("13800000001", false));
		Activity tab = start(MainClassSpaceActivity.class, new Intent());
		click(tab, R.id.image_class_absence);
		return (XListView) next(tab, ListAbsenceActivity.class).findViewById(R.id.absence_dynamic_list);
	}

	private static String button(XListView view, int position) {
		return ((TextView) view.getAdapter().getView(position, null, view).findViewById(R.id.absence_confirm)).getText().toString();
	}

	private static int serverState(long id) throws Exception {
		JSONArray all = new JSONObject(server("teacher/phone/get_absense.do", "class_id=11")).getJSONArray("target");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("business_id") == id) {
				return all.getJSONObject(i).getInt("state");
			}
		}
		return -1;
	}

	private static List<String> rows(XListView view) {
		ListAdapter a = view.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < a.getCount() - 1; i++) {
			titles.add(((TextView) a.getView(i, null, view).findViewById(R.id.reason_content)).getText().toString().replace("请假原因：", ""));
		}
		return titles;
	}

	private static void rowsBecome(XListView view, String... titles) throws Exception {
		rowsBecome(view, Arrays.asList(titles));
	}

	private static void rowsBecome(XListView view, List<String> want) throws Exception {
		waitUntil("rows " + want, () -> rows(view).equals(want));
	}

	/** Reasons "R<from>" down to "R<to>", then the given ones. */
	private static List<String> r(int from, int to, String... then) {
		List<String> titles = new ArrayList<String>();
		for (int i = from; i >= to; i--) {
			titles.add("R" + i);
		}
		titles.addAll(Arrays.asList(then));
		return titles;
	}

	/** 陈妈妈 asks leave for 陈小明 (class 11) with the reasons R<from> up to R<to>. */
	private static void request(int from, int to) throws Exception {
		for (int i = from; i <= to; i++) {
			server("parent/phone/request_absense.do", "student_id=101&parent_id=21&begin_date=2024-09-11&end_date=2024-09-12&type=1&reason=R" + i);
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
