/*
 * Tests a parent's view of one child's attendance and the absence requests filed from it, driving
 * real screens under Robolectric against the test server. Each test logs the parent in through
 * login, which clears the cached UserDataManager singleton, and then reaches the attendance list
 * through the home feed and the child's space. The list helpers rely on the list's adapter having
 * a pull header at position 0 and a load-more footer at the end, so records sit between them.
 * Dates go into the absence form through pickDate, which idles the main looper so each choice is
 * applied before the next step.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.norvonix.teacher.activity.ListAbsenceActivity;
import com.norvonix.teacher.activity.ListSingleStudentInoutActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainStudentSpaceActivity;
import com.norvonix.teacher.activity.NewAbsenceActivity;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.InoutItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** J29 the child's attendance, J30 an absence request made from it, and the request's input checks. */
public class AttendanceTest extends AppTestCase {

	/** Logs the account in (remembered) with the app run as the given role. */
	private static MainDynamicActivity login(int role, String account) throws Exception {
		setRole(role);
		// Clearing the singleton means nothing held in memory from an earlier login is reused by
		// this one.
		setStatic(UserDataManager.class, "instance", null);
		return next(loginAs(account, true), MainDynamicActivity.class);
	}

	/** 陈妈妈 logs in, the home feed loads, she opens attendance in the child's space. */
	private ListSingleStudentInoutActivity attendance() throws Exception {
		MainDynamicActivity home = login(3, "13900000001");
		// The child's space opens only once the home feed holds at least one attendance record for
		// the child.
		waitUntil("the home feed's attendance", () -> UserDataManager.getInstance().getDynamicContainer().getSingleStudentInoutCount() > 0);
		click(home, R.id.img_student);
		MainStudentSpaceActivity hub = next(home, MainStudentSpaceActivity.class);
		click(hub, R.id.image_student_inout);
		return answered("the attendance reply", next(hub, ListSingleStudentInoutActivity.class));
	}

	/** The teachers' sign-in (1) or sign-out (2) of 陈小明, as the teacher app sends it. */
	private static void teacherSigns(int type) throws Exception {
		server("teacher/phone/signinout.do", "class_id=11&teacher_id=1&type=" + type
				+ "&students={\"students\":[{\"student_id\":101,\"parent_id\":21,\"parent_name\":\"陈妈妈\"}]}");
	}

	/** The text of row i (0 = first record; the list's pull header sits before it). */
	private static String row(ListView list, int i) {
		// Position i + 1 skips the pull header; the row's view is built fresh from the adapter and
		// its texts are joined by texts.
		return texts(list.getAdapter().getView(i + 1, null, list));
	}

	/** Record ids in the order shown, checked to be newest first. */
	private static long[] newestFirst(ListView list) {
		// The adapter count includes the pull header and the load-more footer, so 2 is taken off:
		// 10 records give an adapter count of 12.
		long[] ids = new long[list.getAdapter().getCount() - 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((InoutItem) list.getAdapter().getItem(i + 1)).message_id;
			// Ids must fall strictly from one row to the next, so an equal id, as from a
			// duplicated record, fails as well.
			assertTrue(i == 0 || ids[i - 1] > ids[i]);
		}
		return ids;
	}

	private static void waitForRows(final ListView list, final int n) throws Exception {
		waitUntil(n + " rows", () -> list.getAdapter().getCount() - 2 == n);
	}

	private static void pickDate(Activity a, int button, int year, int month, int day) {
		click(a, button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker counts months from 0, so October, passed in as 10, is set as 9.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the OK button posted, so the picked date is in the form
		// before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void attendanceShowsNewestFirstRefreshesLoadsOlderAndIsKeptLocally() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger pulls the list
		for (int i = 0; i < 11; i++) {
			// The type alternates 2, 1, 2 and so on, starting and ending with 2, so the newest of
			// the 11 is a sign-out.
			teacherSigns(i % 2 == 0 ? 2 : 1);
		}
		ListSingleStudentInoutActivity inout = attendance();
		ListView list = (ListView) inout.findViewById(R.id.in_list);
		// The 11 signs plus the one record the server already holds (the only row in the second
		// test) make 12, and the first page shows 10 of them.
		waitForRows(list, 10);
		assertTrue(row(list, 0).contains("出园"));
		long newest = newestFirst(list)[0];

		teacherSigns(1);
		pull(list);
		waitForRows(list, 11);
		// After the pull, the one new sign-in sits on top and there are 11 rows.
		assertTrue(row(list, 0).contains("入园 "));
		assertTrue(newestFirst(list)[0] > newest);

		// The footer loads the two older records still left, giving 13; the oldest has message id
		// 13.
		click(inout, R.id.xlistview_footer_content);
		waitForRows(list, 13);
		assertEquals(13, newestFirst(list)[12]); // the seed's first sign-in

		// The app starts again with the server out of reach: the records come from the local table.
		setStatic(UserDataManager.class, "instance", null);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitUntil("the remembered child", () -> UserDataManager.getInstance().getStudentiterm().student_id != null);
		// The server stops only after the child is known again, so the attendance screen below has
		// nothing to read but the local table.
		server.stop();
		ShadowToast.reset();
		inout = start(ListSingleStudentInoutActivity.class, new Intent().putExtra("role", 3));
		list = (ListView) inout.findViewById(R.id.in_list);
		// Row 0 is read at once, before any network answer, so it comes from the table; it is the
		// newest sign-in.
		assertTrue(row(list, 0).contains("入园 "));
		waitUntil("the network error", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(inout.getString(R.string.net_error), lastToast());
		// Only 10 records come back from the table, although 13 were shown before.
		assertEquals(10, newestFirst(list).length);
	}

	@Test
	public void anAbsenceRequestShowsInAttendanceAndInTheTeachersList() throws Exception {
		ListSingleStudentInoutActivity inout = attendance();
		ListView list = (ListView) inout.findViewById(R.id.in_list);
		waitForRows(list, 1);
		// The head button of the attendance screen opens a new absence request.
		click(inout, R.id.public_head_in);
		final NewAbsenceActivity absence = next(inout, NewAbsenceActivity.class);
		click(absence, R.id.radioSick);
		pickDate(absence, R.id.datePicker1, 2024, 10, 8);
		pickDate(absence, R.id.datePicker2, 2024, 10, 9);
		type(absence, R.id.absence_content_value, "发烧在家休息");
		click(absence, R.id.public_head_in);
		// The screen finishing is the sign that the request was filed.
		waitUntil("the request to be filed", () -> absence.isFinishing());
		assertEquals(absence.getString(R.string.absence_success), lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(absence).getResultCode());
		// The result is handed to the attendance screen by hand through its shadow; the list then
		// reloads and shows the request as a second record.
		shadowOf(inout).receiveResult(new Intent(inout, NewAbsenceActivity.class), Activity.RESULT_OK, new Intent());
		waitForRows(list, 2);
		assertTrue(row(list, 0).contains("请假"));

		// 大一班's teacher opens the absence list.
		login(2, "13800000001");
		// The new login and role 2 on the intent show the class's requests, with the one just
		// filed first of the 2.
		ListAbsenceActivity absences = start(ListAbsenceActivity.class, new Intent().putExtra("role", 2));
		final ListView requests = (ListView) absences.findViewById(R.id.absence_dynamic_list);
		waitForRows(requests, 2);
		assertTrue(row(requests, 0).startsWith("陈小明 请假类型：病假 "));
		// The dates come back as yyyy-MM-dd, month 10 again after the minus one in pickDate.
		assertTrue(row(requests, 0).contains("开始时间：2024-10-08 结束时间：2024-10-09 请假原因：发烧在家休息"));
	}

	@Test
	public void anIncompleteAbsenceRequestSaysWhatIsMissing() throws Exception {
		ListSingleStudentInoutActivity inout = attendance();
		click(inout, R.id.public_head_in);
		NewAbsenceActivity absence = next(inout, NewAbsenceActivity.class);
		// Each submit reports only the first check that fails, in this order: content, type, start
		// date, end date, then an end before the start.
		click(absence, R.id.public_head_in);
		assertEquals("内容不能为空", lastToast());
		type(absence, R.id.absence_content_value, "家里有事");
		click(absence, R.id.public_head_in);
		assertEquals("请选择请假类型", lastToast());
		click(absence, R.id.radioPersonal);
		click(absence, R.id.public_head_in);
		assertEquals("请选择起始日期", lastToast());
		pickDate(absence, R.id.datePicker1, 2024, 10, 9);
		click(absence, R.id.public_head_in);
		assertEquals("请选择截止日期", lastToast());
		pickDate(absence, R.id.datePicker2, 2024, 10, 8);
		click(absence, R.id.public_head_in);
		// An end of 10-08 before a start of 10-09 is rejected even though every field is filled.
		assertEquals("结束日期小于起始日期", lastToast());
		// No failed check lets the form close.
		assertFalse(absence.isFinishing());
	}
}
