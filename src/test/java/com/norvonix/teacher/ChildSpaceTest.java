/*
 * Tests a parent's child space and the screens it opens: its tiles, switching between two
 * children, attendance, album, points, teachers, the pick-up card and the mailbox.
 * MainStudentSpaceActivity keeps the parent's children in a static list, so parentHub and restart
 * empty it and hubFrom waits until both children are back. restart also clears the UserDataManager
 * singleton and comes in through LoadingActivity, which shows that the chosen child and the login
 * are read from what was saved. Tile checks take each started intent from the hub's shadow queue.
 * The mailbox tests then read what the server stored through reflection on its items list.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.norvonix.teacher.activity.ActivityManagerFeed;
import com.norvonix.teacher.activity.DetailCardActivity;
import com.norvonix.teacher.activity.DetailCookActivity;
import com.norvonix.teacher.activity.ListAnnounceActivity;
import com.norvonix.teacher.activity.ListClassspaceOrStudentShowActivity;
import com.norvonix.teacher.activity.ListConnetctTeacherActivity;
import com.norvonix.teacher.activity.ListHomeWorkActivity;
import com.norvonix.teacher.activity.ListSingleStudentInoutActivity;
import com.norvonix.teacher.activity.ListSingleStudentPointActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainStudentSpaceActivity;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.TeacherItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J28 a parent's child space (tiles, switching child), J31-J33 the child's screens, J34 the card, J35 the mailbox. */
public class ChildSpaceTest extends AppTestCase {

	/** Logs 陈妈妈 in (remembered), waits for the home feed and opens the child's space tab. */
	private MainStudentSpaceActivity parentHub() throws Exception {
		setRole(3);
		// The static students list outlives a test, so it is emptied first; otherwise an earlier
		// test's children could already meet the count of 2.
		setStatic(MainStudentSpaceActivity.class, "students", new ArrayList<StudentItem>());
		return hubFrom(next(loginAs("13900000001", true), MainDynamicActivity.class));
	}

	private MainStudentSpaceActivity hubFrom(MainDynamicActivity home) throws Exception {
		click(home, R.id.img_student);
		final MainStudentSpaceActivity hub = next(home, MainStudentSpaceActivity.class);
		// The hub is used only once the static list holds both of 陈妈妈's children.
		waitUntil("the parent's children", () -> ((List<?>) field(MainStudentSpaceActivity.class, "students")).size() == 2);
		return hub;
	}

	/** A new process: nothing in memory; the remembered parent comes back through the start screen. */
	private MainStudentSpaceActivity restart() throws Exception {
		setStatic(UserDataManager.class, "instance", null);
		setStatic(MainStudentSpaceActivity.class, "students", new ArrayList<StudentItem>());
		// The start screen brings the remembered parent back and leads on to the home feed.
		return hubFrom(next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), MainDynamicActivity.class));
	}

	/** The head button "切换宝宝": 陈妈妈 picks her second child, 陈小红. */
	private static void switchToSecondChild(MainStudentSpaceActivity hub) {
		click(hub, R.id.public_head_in);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		// Exactly two children are offered, and item 1 is the second of them.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("切换成功", lastToast());
	}

	private static Intent tile(MainStudentSpaceActivity hub, int id, Class<?> expected) {
		click(hub, id);
		// Taking the next started intent also removes it from the queue, so each tile check sees
		// only its own start.
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Waits until the list shows the text somewhere in its rows. */
	private static void waitForRow(final ListView list, final String text) throws Exception {
		waitUntil("a row with " + text, () -> {
			ListAdapter a = list.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				// Every row, the header included, is built anew and its joined texts are searched.
				if (texts(a.getView(i, null, list)).contains(text)) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void everyTileOpensItsScreenForTheCurrentChild() throws Exception {
		MainStudentSpaceActivity hub = parentHub();
		assertEquals("大一班(陈小明)", text(hub, R.id.public_head_title));
		// The course and cook tiles both open DetailCookActivity.
		tile(hub, R.id.image_student_course, DetailCookActivity.class);
		tile(hub, R.id.image_student_cook, DetailCookActivity.class);
		tile(hub, R.id.image_student_notice, ListAnnounceActivity.class);
		tile(hub, R.id.image_student_connect, ListConnetctTeacherActivity.class);
		Intent points = tile(hub, R.id.image_student_point, ListSingleStudentPointActivity.class);
		// The points tile passes the current child as a serialized StudentItem, id 101 for 陈小明.
		assertEquals(101, (long) ((StudentItem) points.getSerializableExtra("item")).student_id);
		assertEquals(101, tile(hub, R.id.image_student_albumn, ListClassspaceOrStudentShowActivity.class).getLongExtra("business_id", 0));
		tile(hub, R.id.image_student_space, ListClassspaceOrStudentShowActivity.class);
		tile(hub, R.id.image_student_homework, ListHomeWorkActivity.class);
		ArrayList<View> teachers = new ArrayList<View>();
		// A second way to the teachers: the first view in the window that carries the text 联系老师.
		hub.getWindow().getDecorView().findViewsWithText(teachers, "联系老师", View.FIND_VIEWS_WITH_TEXT);
		teachers.get(0).performClick();
		assertEquals(ListConnetctTeacherActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		tile(hub, R.id.image_student_inout, ListSingleStudentInoutActivity.class);
		tile(hub, R.id.image_student_card, DetailCardActivity.class);
		tile(hub, R.id.image_student_manager, ActivityManagerFeed.class);
	}

	@Test
	public void switchingTheChildMovesTitleAndScreensAlsoAfterARestart() throws Exception {
		MainStudentSpaceActivity hub = parentHub();
		switchToSecondChild(hub);
		assertEquals("中二班(陈小红)", text(hub, R.id.public_head_title));
		click(hub, R.id.image_student_inout);
		ListSingleStudentInoutActivity inout = answered("the attendance reply", next(hub, ListSingleStudentInoutActivity.class));
		// An adapter count of 2 is only the header and footer, so none of 陈小明's records show for
		// 陈小红.
		assertEquals("no records of 陈小明", 2, ((ListView) inout.findViewById(R.id.in_list)).getAdapter().getCount());
		click(hub, R.id.image_student_card);
		DetailCardActivity card = next(hub, DetailCardActivity.class);
		assertEquals("陈小红", text(card, R.id.studentName));
		assertEquals("班级:中二班", text(card, R.id.studentClass));

		// After the restart the second child is still current: the title and the points id of 102
		// both follow it.
		hub = restart();
		assertEquals("中二班(陈小红)", text(hub, R.id.public_head_title));
		Intent points = tile(hub, R.id.image_student_point, ListSingleStudentPointActivity.class);
		assertEquals(102, (long) ((StudentItem) points.getSerializableExtra("item")).student_id);
	}

	@Test
	public void theChildsAlbumOpensFromTheHub() throws Exception {
		MainStudentSpaceActivity hub = parentHub();
		click(hub, R.id.image_student_albumn);
		ListClassspaceOrStudentShowActivity album = next(hub, ListClassspaceOrStudentShowActivity.class);
		assertEquals("陈小明相册", text(album, R.id.public_head_title));
		waitForRow((ListView) album.findViewById(R.id.listview_class_show), "小明的画");
	}

	@Test
	public void theChildsPointsOpenFromTheHub() throws Exception {
		MainStudentSpaceActivity hub = parentHub();
		click(hub, R.id.image_student_point);
		ListSingleStudentPointActivity points = next(hub, ListSingleStudentPointActivity.class);
		assertEquals("陈小明", text(points, R.id.public_head_title));
		waitForRow((ListView) points.findViewById(R.id.notice_dynamic_list), "小明今天主动帮助小朋友收拾玩具。");
		// The head button stays hidden on the points screen for the parent.
		assertEquals(View.GONE, points.findViewById(R.id.public_head_in).getVisibility());
	}

	@Test
	public void theChildsTeachersOpenFromTheHubAlsoAfterASwitch() throws Exception {
		MainStudentSpaceActivity hub = parentHub();
		click(hub, R.id.image_student_connect);
		waitForRow((ListView) next(hub, ListConnetctTeacherActivity.class).findViewById(R.id.teacher_xlist), "王老师");
		switchToSecondChild(hub);
		click(hub, R.id.image_student_connect);
		// The teacher list follows the current child: 王老师 for the first child, 李老师 after the
		// switch.
		waitForRow((ListView) next(hub, ListConnetctTeacherActivity.class).findViewById(R.id.teacher_xlist), "李老师");
	}

	@Test
	public void thePickUpCardShowsParentAndChildWithTheirPhotos() throws Exception {
		// The server gets photos for child 101 (type 2) and parent 21 (type 1) before the parent
		// logs in.
		server("phone/change_picture.do", "picture_id=3&type=2&account_id=101");
		server("phone/change_picture.do", "picture_id=1&type=1&account_id=21");
		parentHub();
		// The card is opened from a hub reached after a restart.
		MainStudentSpaceActivity hub = restart();
		click(hub, R.id.image_student_card);
		final DetailCardActivity card = next(hub, DetailCardActivity.class);
		assertEquals("阳光幼儿园", text(card, R.id.public_head_title));
		// The parent's row joins its texts: name, then relation, each followed by a space.
		assertEquals("陈妈妈 关系:妈妈 ", texts((View) card.findViewById(R.id.parentName).getParent()));
		assertEquals("陈小明 班级:大一班 ", texts((View) card.findViewById(R.id.studentName).getParent()));
		// Using & rather than && checks both images on every try.
		waitUntil("both photos", () -> showsPhoto((ImageView) card.findViewById(R.id.parentHead))
				& showsPhoto((ImageView) card.findViewById(R.id.studentHead)));
	}

	private static ActivityManagerFeed mailbox(MainStudentSpaceActivity hub, int tab) throws Exception {
		click(hub, R.id.image_student_manager);
		ActivityManagerFeed mailbox = next(hub, ActivityManagerFeed.class);
		// Tab 0 writes to the principal and tab 1 rates a teacher, as the tests below use them.
		mailbox.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
		return mailbox;
	}

	/** The teachers' spinner, once the child's teachers are listed. */
	private static Spinner teachers(ActivityManagerFeed mailbox) throws Exception {
		Spinner teachers = (Spinner) mailbox.findViewById(R.id.Spinner_teacher);
		// The spinner is filled from the network, so the wait ends only once at least one teacher
		// is listed.
		waitUntil("the child's teachers", () -> teachers.getAdapter().getCount() > 0);
		return teachers;
	}

	private static void waitUntilSent(ActivityManagerFeed mailbox) throws Exception {
		waitUntil("the mailbox to send", () -> mailbox.isFinishing());
		assertEquals(mailbox.getString(R.string.submit_success), lastToast());
	}

	/** A field of the last item the server stored. */
	private Object lastStored(String field) throws Exception {
		// The server's stored items are read by reflection, and the last one is the item just
		// sent.
		List<?> all = (List<?>) field(server, "items");
		return field(all.get(all.size() - 1), field);
	}

	@Test
	public void aMessageToThePrincipalAndARatingOfTheChildsTeacherAreSent() throws Exception {
		MainStudentSpaceActivity hub = parentHub();
		ActivityManagerFeed mailbox = mailbox(hub, 0);
		// The teacher list is waited for even on tab 0, before anything is typed.
		teachers(mailbox);
		type(mailbox, R.id.leave_message_value, "希望多安排户外活动");
		click(mailbox, R.id.public_head_in);
		waitUntilSent(mailbox);
		Map<?, ?> letter = (Map<?, ?>) lastStored("f");
		// The letter goes to school with its text and 陈小明's id 101.
		assertEquals("school 希望多安排户外活动 101", letter.get("to") + " " + letter.get("content") + " " + letter.get("student_id"));

		mailbox = mailbox(hub, 1);
		Spinner teachers = teachers(mailbox);
		// Only one teacher, 王老师, is offered for 陈小明.
		assertEquals(1, teachers.getAdapter().getCount());
		assertEquals("王老师", ((TeacherItem) teachers.getAdapter().getItem(0)).teacher_name);
		// The main looper is run 100 ms forward before the rating button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		click(mailbox, R.id.wonderfull);
		type(mailbox, R.id.pointteacher_content_value, "王老师很耐心");
		click(mailbox, R.id.public_head_in);
		waitUntilSent(mailbox);
		letter = (Map<?, ?>) lastStored("f");
		// The rating goes to teacher 1, and the wonderfull button stores the category 表扬.
		assertEquals("teacher 1 表扬 王老师很耐心", letter.get("to") + " " + lastStored("ref") + " " + letter.get("category") + " " + letter.get("content"));
	}

	@Test
	public void eachEmptyFieldOfTheMailboxShowsItsMessage() throws Exception {
		MainStudentSpaceActivity hub = parentHub();
		// Out of reach of the server, no teacher can be listed to choose from.
		server.stop();
		ActivityManagerFeed mailbox = mailbox(hub, 0);
		waitUntil("the network error", () -> mailbox.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		click(mailbox, R.id.public_head_in);
		// On tab 0 the only check is the message text.
		assertEquals("请填写留言内容", lastToast());

		mailbox.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		click(mailbox, R.id.public_head_in);
		// On tab 1 the checks run in this order: content, category, then teacher.
		assertEquals("请填写点评内容", lastToast());
		type(mailbox, R.id.pointteacher_content_value, "很负责");
		click(mailbox, R.id.public_head_in);
		assertEquals("请选择点评类别", lastToast());
		click(mailbox, R.id.worst);
		click(mailbox, R.id.public_head_in);
		assertEquals("请选择点评的老师", lastToast());
		// With no teacher to choose from, the form stays open.
		assertFalse(mailbox.isFinishing());
	}
}
