/*
 * Exercises the class tab's student lists and each student's points, which are teachers' comments.
 * The points entry and the album entry both open a list of the class's students, and a row opens
 * that student's points or album. Teachers add comments through NewPointActivity. comment seeds
 * comment calls on the test server, so a student can have more comments than one page holds. The
 * local rows reads each data row's texts through the adapter, and has searches the printed list of
 * all rows, matching any substring of any row.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvonix.teacher.activity.ListAlbumnsOrPointsActivity;
import com.norvonix.teacher.activity.ListClassspaceOrStudentShowActivity;
import com.norvonix.teacher.activity.ListSingleStudentPointActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.NewPointActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J19 the class's students, J20 a student's points, J21 a teacher's comment on a student. */
public class PointsTest extends AppTestCase {

	/** Opens 孩子感言 or 班级相册 and waits until it lists that student. */
	private static ListAlbumnsOrPointsActivity students(MainClassSpaceActivity hub, int button, final String student)
			throws Exception {
		// Waits for a named student rather than for any row, so the rows read afterwards are
		// complete enough to hold that student.
		click(hub, button);
		final ListAlbumnsOrPointsActivity list = next(hub, ListAlbumnsOrPointsActivity.class);
		waitUntil("the class's students", () -> has(rows(list, R.id.icon_phono__xlist), student));
		return list;
	}

	/** The class tab's points list, then the student at that row. */
	private ListSingleStudentPointActivity points(int row) throws Exception {
		// Waits for 陈小明 because he is row 0. This list has no header, so row numbers are the same
		// as rows() indices (0 is 陈小明, 1 is 刘小刚).
		ListAlbumnsOrPointsActivity students = students(classTab("13800000001", false), R.id.image_class_point, "陈小明");
		((ListView) students.findViewById(R.id.icon_phono__xlist)).performItemClick(null, row, row);
		return answered("the points", next(students, ListSingleStudentPointActivity.class));
	}

	/** Waits until the list has that many points. */
	private static ListSingleStudentPointActivity loaded(ListSingleStudentPointActivity a, int count) throws Exception {
		// Polls until the count matches exactly, so a load still in flight cannot pass with fewer
		// rows.
		waitUntil("the points", () -> rows(a, R.id.notice_dynamic_list).size() == count);
		return a;
	}

	/** The rows as the user reads them (without the list's header and footer). */
	private static List<String> rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		// Once a header or footer is added, the list wraps its adapter. Unwrapping it leaves only
		// the data rows, so count and indices skip the header and footer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Inflates each row with no view to recycle and joins its texts, giving a row such as
			// "点评详情 陈小明".
			rows.add(texts(adapter.getView(i, null, list)).trim());
		}
		return rows;
	}

	private static boolean has(List<String> rows, String text) {
		return String.valueOf(rows).contains(text);
	}

	private void comment(long student, long teacher, String title) {
		// Seeds one comment_student.do call for class 11. The content is the title plus 的内容, so
		// each comment's content is unique to it.
		server.seedLine("call|phone/comment_student.do|title=" + title + "|class_id=11|student_id=" + student
				+ "|teacher_id=" + teacher + "|content=" + title + "的内容");
	}

	@Test
	public void classTabListsTheStudentsAndOpensTheirPointsOrAlbum() throws Exception {
		MainClassSpaceActivity hub = classTab("13800000001", false);
		ListAlbumnsOrPointsActivity students = students(hub, R.id.image_class_point, "刘小刚");
		List<String> rows = rows(students, R.id.icon_phono__xlist);
		// The class has exactly two students, in this order.
		assertEquals(2, rows.size());
		assertEquals("点评详情 陈小明", rows.get(0));
		assertEquals("点评详情 刘小刚", rows.get(1));
		((ListView) students.findViewById(R.id.icon_phono__xlist)).performItemClick(null, 0, 0);
		// Student 0 starts with exactly one point, 今天表现很好.
		ListSingleStudentPointActivity points = loaded(next(students, ListSingleStudentPointActivity.class), 1);
		assertTrue(has(rows(points, R.id.notice_dynamic_list), "今天表现很好"));

		ListAlbumnsOrPointsActivity photos = students(hub, R.id.image_class_albumn, "刘小刚");
		assertEquals("相册详情 刘小刚", rows(photos, R.id.icon_phono__xlist).get(1));
		((ListView) photos.findViewById(R.id.icon_phono__xlist)).performItemClick(null, 1, 1);
		// The album row's intent is only read, not run, so the test checks its target and the
		// extras the row puts on it.
		Intent album = shadowOf(photos).getNextStartedActivity();
		assertEquals(ListClassspaceOrStudentShowActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(8, album.getIntExtra("type", 0));
		assertEquals(103L, album.getLongExtra("business_id", 0));
	}

	@Test
	public void afterAClassSwitchTheStudentsAreThoseOfTheNewClass() throws Exception {
		final MainClassSpaceActivity hub = classTab("13800000001", false);
		students(hub, R.id.image_class_point, "陈小明");
		// The class switch needs both classes loaded. Waiting for two entries in the classes field
		// keeps the dialog from opening with fewer choices.
		waitUntil("the teacher's classes", () -> ((List<?>) field(MainClassSpaceActivity.class, "classes")).size() == 2);
		click(hub, R.id.public_head_in);
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Finds 中二班 by its label, index 1 if it is the second choice and 0 otherwise, rather than
		// relying on the dialog's order.
		int second = "中二班".equals(String.valueOf(choices.getAdapter().getItem(1))) ? 1 : 0;
		choices.performItemClick(null, second, second);
		assertEquals("中二班", text(hub, R.id.public_head_title));

		// Waiting for 陈小红 makes sure the rows read are those of the new class, which again has two
		// students.
		List<String> rows = rows(students(hub, R.id.image_class_point, "陈小红"), R.id.icon_phono__xlist);
		assertEquals(2, rows.size());
		assertTrue(rows.toString(), has(rows, "赵小丽"));
	}

	@Test
	public void aStudentsPointsShowTheNewestThenRefreshAndOlderOnLoadMore() throws Exception {
		// Thirty comments from teacher 1 for student 101. The first page of thirty then holds them
		// all and leaves the older 今天表现很好 for load-more.
		for (int i = 1; i <= 30; i++) {
			comment(101, 1, "第" + i + "次点评");
		}
		ListSingleStudentPointActivity points = loaded(points(0), 30);
		List<String> rows = rows(points, R.id.notice_dynamic_list);
		assertTrue(has(rows, "第30次点评") && has(rows, "第1次点评"));
		assertFalse(has(rows, "今天表现很好"));

		// Adds a comment by teacher 2. A pull brings it in, making 31 rows.
		comment(101, 2, "午睡很安静");
		pull((ListView) points.findViewById(R.id.notice_dynamic_list));
		rows = rows(loaded(points, 31), R.id.notice_dynamic_list);
		// The space after the title shows another text follows it in the same row. 李老师 is the
		// author shown for teacher 2.
		assertTrue(rows.toString(), has(rows, "午睡很安静 ") && has(rows, "李老师"));

		// The footer click loads more: 30 + 1 + 1 = 32, and the extra row is the older 今天表现很好.
		click(points, R.id.xlistview_footer_content);
		rows = rows(loaded(points, 32), R.id.notice_dynamic_list);
		assertTrue(rows.toString(), has(rows, "今天表现很好"));
	}

	@Test
	public void aTeachersCommentShowsInTheStudentsPoints() throws Exception {
		// Row 1, the second student, starts with no points, so the new comment becomes row 0.
		ListSingleStudentPointActivity points = points(1);
		assertEquals(0, rows(points, R.id.notice_dynamic_list).size());
		click(points, R.id.public_head_in);
		NewPointActivity form = next(points, NewPointActivity.class);
		type(form, R.id.point_title_value, "积极举手");
		type(form, R.id.point_content_value, "小刚今天回答了三个问题。");
		click(form, R.id.public_head_in);
		waitUntil("the comment to be published", () -> form.isFinishing());
		assertEquals(form.getString(R.string.bbshow_all_success), lastToast());
		// The form was started for a result. Passing RESULT_OK back is what makes the points list
		// reload.
		shadowOf(points).receiveResult(shadowOf(points).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		List<String> rows = rows(loaded(points, 1), R.id.notice_dynamic_list);
		assertTrue(rows.toString(), rows.get(0).contains("积极举手") && rows.get(0).contains("小刚今天回答了三个问题。")
				&& rows.get(0).contains("王老师"));
	}

	@Test
	public void emptyTitleOrContentShowItsMessageAndSendsNothing() throws Exception {
		ListSingleStudentPointActivity points = points(1);
		click(points, R.id.public_head_in);
		NewPointActivity form = next(points, NewPointActivity.class);
		type(form, R.id.point_content_value, "内容");
		click(form, R.id.public_head_in);
		// Only content is filled, so the title check refuses first.
		assertEquals(form.getString(R.string.title_null), lastToast());
		type(form, R.id.point_title_value, "标题");
		type(form, R.id.point_content_value, "");
		click(form, R.id.public_head_in);
		assertEquals(form.getString(R.string.content_null), lastToast());
		// Neither refusal closed the form or set a result for the points list.
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getResultIntent());
	}
}
