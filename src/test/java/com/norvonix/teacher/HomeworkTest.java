/*
 * Tests the class homework list, reached from the teacher's class tab. Rows show newest first,
 * older stored homework appears after load-more, and a pull brings newer items to the top. A long
 * press deletes only homework the teacher published, and publishing needs both a title and
 * content. Seed homework is posted under teacher_id 9, which these tests treat as someone else's.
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
import com.norvonix.teacher.activity.ListHomeWorkActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.NewHomeWorkActivity;
import com.norvonix.teacher.database.HomeWorkBase;
import com.norvonix.teacher.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15 read and delete homework, J16 publish homework. */
public class HomeworkTest extends AppTestCase {

	@Test
	public void teacherReadsHomeworkNewestFirstLoadsOlderFromTheServerAndOpensOne() throws Exception {
		publish(1, 10);
		ListHomeWorkActivity list = openHomework();
		XListView view = (XListView) list.findViewById(R.id.homework_dynamic_list);
		// The first page shows H10 down to H1. The older existing homework appears only after
		// loadMore, as the last row.
		rowsBecome(view, R.id.announce_title, countDown("H", 10, 1));
		loadMore(view);
		rowsBecome(view, R.id.announce_title, countDown("H", 10, 1, "认识颜色"));

		// nextSecond gives H11 a later time than every listed row, so the pull puts it at the top.
		nextSecond();
		publish(11, 11);
		pull(view);
		rowsBecome(view, R.id.announce_title, countDown("H", 11, 1, "认识颜色"));

		// The header takes position 0, H11 to H1 take positions 1 to 11, and the older homework is
		// at 12, which opens its detail.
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
		rowsBecome(view, R.id.announce_title, countDown("H", 1, 1, "认识颜色"));

		// H1 is the headmaster's: a long press offers nothing.
		longPress(view, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Position 2 holds the older homework, which is the teacher's own, so this long press
		// offers the delete dialog.
		longPress(view, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rowsBecome(view, R.id.announce_title, countDown("H", 1, 1));
		// Both the local copy with id 3 and the row are gone. The server's list is then checked
		// until it no longer contains the deleted title.
		assertNull(new HomeWorkBase().find(3L));
		waitUntil("the server to drop it", () -> !server("phone/get_homework.do", "class_id=11").contains("认识颜色"));
	}

	@Test
	public void aTeacherPublishesHomeworkForTheClass() throws Exception {
		ListHomeWorkActivity list = openHomework();
		XListView view = (XListView) list.findViewById(R.id.homework_dynamic_list);
		rowsBecome(view, R.id.announce_title, "认识颜色");
		nextSecond();
		click(list, R.id.public_head_in);
		NewHomeWorkActivity publish = next(list, NewHomeWorkActivity.class);
		type(publish, R.id.point_title_value, "数一数");
		type(publish, R.id.point_content_value, "数一数家里有几把椅子。");
		click(publish, R.id.public_head_in);
		waitUntil("the screen to close", () -> publish.isFinishing());
		// Robolectric does not deliver activity results by itself, so RESULT_OK is handed back for
		// the intent the list started. The new homework must then head the list.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		rowsBecome(view, R.id.announce_title, "数一数", "认识颜色");
	}

	@Test
	public void homeworkNeedsATitleAndContent() throws Exception {
		ListHomeWorkActivity list = openHomework();
		click(list, R.id.public_head_in);
		NewHomeWorkActivity publish = next(list, NewHomeWorkActivity.class);
		type(publish, R.id.point_content_value, "数一数家里有几把椅子。");
		click(publish, R.id.public_head_in);
		// Content was typed but the title was not, so the title message is the one shown.
		assertEquals(publish.getString(R.string.title_null), lastToast());

		type(publish, R.id.point_title_value, "数一数");
		type(publish, R.id.point_content_value, "");
		click(publish, R.id.public_head_in);
		assertEquals(publish.getString(R.string.content_null), lastToast());
		assertFalse(publish.isFinishing());
		// Neither refused attempt closes the screen or reaches the server.
		assertFalse(server("phone/get_homework.do", "class_id=11").contains("数一数"));
	}

	// ---------------------------------------------------------------- helpers

	/** The teacher logs in, opens the class tab and taps its homework entry. */
	private ListHomeWorkActivity openHomework() throws Exception {
		return openFrom("13800000001", MainClassSpaceActivity.class, R.id.image_class_homework, ListHomeWorkActivity.class);
	}

	/** The headmaster sets class 11 the homework H<from> up to H<to>. */
	private static void publish(int from, int to) throws Exception {
		for (int i = from; i <= to; i++) {
			// The titles run H<from> to H<to> with matching contents C<from> to C<to>; the lists
			// expect them back in reverse order.
			server("phone/publish_homework.do", "teacher_id=9&class_id=11&title=H" + i + "&content=C" + i);
		}
	}
}
