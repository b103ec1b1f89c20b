/*
 * Checks three contact lists reached from the class and student tabs. Each test opens a list and
 * reads every row as name, position and phone. callAndChat then checks that a row's phone button
 * starts an ACTION_CALL to a tel: URI, and that its message button opens DetailChatActivity with
 * the person's account id and name. The last test switches class and child with choose and checks
 * that each list is reloaded for the new choice.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvonix.teacher.activity.DetailChatActivity;
import com.norvonix.teacher.activity.ListConnetctParentsActivity;
import com.norvonix.teacher.activity.ListConnetctTeacherActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainStudentSpaceActivity;
import com.norvonix.teacher.manager.UserDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24 colleagues, J25 parents of the class, J33 the child's teachers: call and chat from each row. */
public class ContactsTest extends AppTestCase {

	@Test
	public void colleaguesAreTheOtherStaffOfTheSchoolWithPhoto() throws Exception {
		ListConnetctTeacherActivity contacts = openFrom("13800000001", MainClassSpaceActivity.class, R.id.image_class_school,
				ListConnetctTeacherActivity.class);
		assertEquals("园区通讯", text(contacts, R.id.public_head_title));
		ListView list = (ListView) contacts.findViewById(R.id.teacher_xlist);
		assertEquals(Arrays.asList("李老师 配班老师 13800000002", "张园长 园长 13800000009"), rows(list));

		// The row for position 0 is built once and kept, so the photo wait watches that same
		// ImageView.
		View row = list.getAdapter().getView(0, null, list);
		final ImageView photo = (ImageView) row.findViewById(R.id.teacher_item_image);
		waitUntil("the photo", () -> showsPhoto(photo));
		callAndChat(contacts, row, "13800000002", 2, "李老师");
	}

	@Test
	public void parentsOfTheClassAreOneRowEachWithChildAndRelation() throws Exception {
		ListConnetctParentsActivity contacts = openFrom("13800000001", MainClassSpaceActivity.class, R.id.image_class_connect,
				ListConnetctParentsActivity.class);
		assertEquals("联系家长", text(contacts, R.id.public_head_title));
		ListView list = (ListView) contacts.findViewById(R.id.teacher_xlist);
		assertEquals(Arrays.asList("陈妈妈 陈小明妈妈 13900000001", "陈奶奶 陈小明奶奶 13900000003",
				"刘爸爸 刘小刚爸爸 13900000002"), rows(list));
		// Row 2 is the third parent, whose account id is 22.
		callAndChat(contacts, list.getAdapter().getView(2, null, list), "13900000002", 22, "刘爸爸");
	}

	@Test
	public void theParentsContactButtonReachesTheChildsTeachers() throws Exception {
		setRole(3);
		ListConnetctTeacherActivity contacts = openFrom("13900000001", MainStudentSpaceActivity.class, R.id.image_student_connect,
				ListConnetctTeacherActivity.class);
		assertEquals("联系老师", text(contacts, R.id.public_head_title));
		ListView list = (ListView) contacts.findViewById(R.id.teacher_xlist);
		assertEquals(Arrays.asList("王老师 班主任 13800000001"), rows(list));
		callAndChat(contacts, list.getAdapter().getView(0, null, list), "13800000001", 1, "王老师");
	}

	@Test
	public void theParentsHeaderAloneRequestsNothingAndShowsNoLoading() throws Exception {
		// Started directly with role 1015, the screen must show the parents' title and keep the
		// progress layout GONE.
		ListConnetctTeacherActivity contacts = start(ListConnetctTeacherActivity.class, new Intent().putExtra("role", 1015));
		assertEquals("联系家长", text(contacts, R.id.public_head_title));
		assertEquals(View.GONE, contacts.findViewById(R.id.layout_progress).getVisibility());
	}

	/** The lists are kept process-wide; after a switch they must be those of the new class or child. */
	@Test
	public void theListsFollowTheChosenClassAndChild() throws Exception {
		awaitHome(loginAs("13800000001", false));
		MainClassSpaceActivity classTab = start(MainClassSpaceActivity.class, new Intent());
		click(classTab, R.id.image_class_connect);
		// The first list is read only so that it has loaded before the switch; its rows are not
		// asserted.
		rows((ListView) next(classTab, ListConnetctParentsActivity.class).findViewById(R.id.teacher_xlist));
		choose(classTab, 1);
		click(classTab, R.id.image_class_connect);
		ListView list = (ListView) next(classTab, ListConnetctParentsActivity.class).findViewById(R.id.teacher_xlist);
		// After switching to the second class, the same button must list that class's parents and
		// not the first list again.
		assertEquals(Arrays.asList("陈妈妈 陈小红妈妈 13900000001", "赵妈妈 赵小丽妈妈 13900000004"), rows(list));

		setRole(3);
		// Clearing the singleton makes the parent's login build its user data from scratch.
		setStatic(UserDataManager.class, "instance", null);
		awaitHome(loginAs("13900000001", false));
		MainStudentSpaceActivity studentTab = start(MainStudentSpaceActivity.class, new Intent());
		click(studentTab, R.id.image_student_connect);
		rows((ListView) next(studentTab, ListConnetctTeacherActivity.class).findViewById(R.id.teacher_xlist));
		choose(studentTab, 1);
		click(studentTab, R.id.image_student_connect);
		list = (ListView) next(studentTab, ListConnetctTeacherActivity.class).findViewById(R.id.teacher_xlist);
		assertEquals(Arrays.asList("王老师 班主任 13800000001", "李老师 配班老师 13800000002"), rows(list));
	}

	/** Waits for the list, then gives each row as "name position phone". */
	private static List<String> rows(final ListView list) throws Exception {
		// The wait needs a non-empty adapter, so an empty list times out instead of returning an
		// empty result.
		waitUntil("the contacts", () -> list.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.teacher_item_name) + " " + text(row, R.id.teacher_position) + " "
					+ text(row, R.id.teacher_phone));
		}
		return rows;
	}

	/** The row's phone button dials the number; its message button opens the chat with that person. */
	private static void callAndChat(Activity screen, View row, String phone, long id, String name) {
		row.findViewById(R.id.teacher_item_phonebutton).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getDataString());
		row.findViewById(R.id.teacher_item_messagebutton).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailChatActivity.class.getName(), chat.getComponent().getClassName());
		// getLongExtra falls back to 0, so a missing accountid fails against any non-zero id.
		assertEquals(id, chat.getLongExtra("accountid", 0));
		assertEquals(name, chat.getStringExtra("accountname"));
	}

	/** Taps the head's switch button and picks an entry once the choices have arrived. */
	private static void choose(final Activity tab, final int which) throws Exception {
		waitUntil("the choices", () -> {
			// Each poll clicks the switch button again, because a dialog opened before the choices
			// arrived keeps its short list. A dialog with too few entries is dismissed before the
			// next try.
			click(tab, R.id.public_head_in);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			boolean ready = dialog.getListView().getAdapter().getCount() > which;
			if (!ready) {
				dialog.dismiss();
			}
			return ready;
		});
		// The dialog that passed the check is the latest one, so entry which is clicked on it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}
}
