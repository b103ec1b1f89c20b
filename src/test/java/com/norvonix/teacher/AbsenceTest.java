/*
 * Drives the teacher's absence list against the school server. Parent requests are posted straight
 * to the server through server(), and the list screen is opened through the class tab. Rows are
 * then read back from the XListView adapter. The first test pages, refreshes and confirms one row,
 * then checks the confirmation on the row, in the local AbsenceBase table and on the server. The
 * second test checks that a plain row tap leaves a request unconfirmed, even after the user
 * singleton is cleared and the screen is reopened.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;

import com.norvonix.teacher.activity.ListAbsenceActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.database.AbsenceBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J17: the teacher reviews the class's absence requests and confirms one. */
public class AbsenceTest extends AppTestCase {

	@Test
	public void teacherPagesTheClassAbsencesAndConfirmsOne() throws Exception {
		// Posts R1..R10. The first page shows exactly these ten, newest first, so the reason
		// already held by the server only appears after loadMore.
		request(1, 10);
		XListView view = openAbsences();
		rowsBecome(view, R.id.reason_content, countDown("R", 10, 1));
		loadMore(view);
		rowsBecome(view, R.id.reason_content, countDown("R", 10, 1, "感冒发烧"));
		// A pull refresh must put the newly posted R11 on top. That shifts every older row down
		// one position.
		request(11, 11);
		pull(view);
		rowsBecome(view, R.id.reason_content, countDown("R", 11, 1, "感冒发烧"));

		// Position 0 is the pull header and R11..R1 fill positions 1 to 11, so position 12 is the
		// request that was already on the server. Its id is 11, as the next checks show.
		view.getAdapter().getView(12, null, view).findViewById(R.id.absence_confirm).performClick();
		assertEquals("已向家长确认", lastToast());
		assertEquals("已确认", button(view, 12));
		assertEquals(1, new AbsenceBase().find(11L).state);
		// The confirmation reaches the server from a worker thread, so the server is polled rather
		// than read once.
		waitUntil("the server to hold it confirmed", () -> serverState(11) == 1);
		// Position 11 is R1, which must still show the unconfirmed button text.
		assertEquals("确认", button(view, 11));
	}

	@Test
	public void tappingARowDoesNotConfirmIt() throws Exception {
		XListView view = openAbsences();
		rowsBecome(view, R.id.reason_content, "感冒发烧");
		// Position 1 is the only request, directly under the header.
		view.performItemClick(null, 1, 0);

		// After a restart the row comes from the local table: still to be confirmed.
		setStatic(UserDataManager.class, "instance", null);
		view = openAbsences();
		rowsBecome(view, R.id.reason_content, "感冒发烧");
		assertEquals("确认", button(view, 1));
	}

	// ---------------------------------------------------------------- helpers

	/** The teacher logs in, opens the class tab and taps its absence entry. */
	private XListView openAbsences() throws Exception {
		return (XListView) openFrom("13800000001", MainClassSpaceActivity.class, R.id.image_class_absence, ListAbsenceActivity.class)
				.findViewById(R.id.absence_dynamic_list);
	}

	private static String button(XListView view, int position) {
		return text(view.getAdapter().getView(position, null, view), R.id.absence_confirm);
	}

	/**
	 * Scans the class's listing in the reply's target array for the matching business_id. It
	 * returns -1 when the request is absent, which no waiting condition here accepts.
	 */
	private static int serverState(long id) throws Exception {
		JSONArray all = new JSONObject(server("teacher/phone/get_absense.do", "class_id=11")).getJSONArray("target");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("business_id") == id) {
				return all.getJSONObject(i).getInt("state");
			}
		}
		return -1;
	}

	/** 陈妈妈 asks leave for 陈小明 (class 11) with the reasons R<from> up to R<to>. */
	private static void request(int from, int to) throws Exception {
		// Posts one request per number from from to to inclusive, so request(11, 11) posts one,
		// and from greater than to posts nothing.
		for (int i = from; i <= to; i++) {
			server("parent/phone/request_absense.do", "student_id=101&parent_id=21&begin_date=2024-09-11&end_date=2024-09-12&type=1&reason=R" + i);
		}
	}
}
