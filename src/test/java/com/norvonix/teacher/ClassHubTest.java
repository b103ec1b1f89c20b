/*
 * Drives the teacher's class hub under Robolectric. Each hub button is clicked, and the intent it
 * starts is compared with a table of target classes and extras. The class switch dialog is tested,
 * and the chosen class must survive a fresh UserDataManager and a new LoadingActivity start. The
 * manager screen's two buttons must open the sign-in and sign-out lists. signIn is used by the
 * switch test: it opens the sign-in list from a hub, ticks a named student, submits, and waits for
 * the reply toast.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.norvonix.teacher.activity.ListAbsenceActivity;
import com.norvonix.teacher.activity.ListAlbumnsOrPointsActivity;
import com.norvonix.teacher.activity.ListAnnounceActivity;
import com.norvonix.teacher.activity.ListClassspaceOrStudentShowActivity;
import com.norvonix.teacher.activity.ListConnetctParentsActivity;
import com.norvonix.teacher.activity.ListConnetctTeacherActivity;
import com.norvonix.teacher.activity.ListHomeWorkActivity;
import com.norvonix.teacher.activity.ListInActivity;
import com.norvonix.teacher.activity.ListOutActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainManagerActivity;
import com.norvonix.teacher.activity.DetailCookActivity;
import com.norvonix.teacher.manager.UserDataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's class hub and its buttons, J10 switch class, and the manager's space. */
public class ClassHubTest extends AppTestCase {

	/** Opens 入园 from the hub, ticks the student and confirms; waits for the server's answer. */
	private void signIn(MainClassSpaceActivity hub, String name) throws Exception {
		click(hub, R.id.image_class_in);
		TabActivity list = next(hub, ListInActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.grid_view_in);
		waitUntil("the students", () -> grid.getAdapter() != null);
		// Each cell comes from a fresh adapter view at position i, so students are found by their
		// shown name whether or not their rows are laid out. Every cell whose name matches gets
		// its checkbox clicked, so duplicate names would all be ticked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.student_name);
			if (name.equals(cell.getText().toString())) {
				((android.view.View) cell.getParent()).findViewById(R.id.item_photo_checkbox).performClick();
			}
		}
		click(list, R.id.public_head_in);
		// The wait ends once the last toast is anything other than this literal. The next
		// assertion then requires the submit_success string, so a failed submit shows as a
		// mismatch rather than a timeout.
		waitUntil("the server's answer", () -> !"宝宝入园已通知家长。".equals(lastToast()));
		assertEquals(list.getString(R.string.submit_success), lastToast());
	}

	@Test
	public void theHubStartsEachScreenWithItsExtras() throws Exception {
		MainClassSpaceActivity hub = classTab("13800000001", true);
		assertEquals("大一班", text(hub, R.id.public_head_title));
		// Each row holds a button id, the expected activity class, then alternating extra keys and
		// values. For example, the point row has four trailing entries, so (6 - 2) / 2 = 2 extras
		// are expected: type 11 and role 2.
		Object[][] buttons = { { R.id.image_class_in, ListInActivity.class, "type", 1 },
				{ R.id.image_class_out, ListOutActivity.class, "type", 2 },
				{ R.id.image_class_point, ListAlbumnsOrPointsActivity.class, "type", 11, "role", 2 },
				{ R.id.image_class_albumn, ListAlbumnsOrPointsActivity.class, "type", 8, "role", 2 },
				{ R.id.image_class_space, ListClassspaceOrStudentShowActivity.class, "type", 7, "role", 2 },
				{ R.id.image_class_absence, ListAbsenceActivity.class, "role", 2 },
				{ R.id.image_class_homework, ListHomeWorkActivity.class, "role", 2 },
				{ R.id.image_class_course, DetailCookActivity.class, "type", 5, "islatest", true, "role", 2 },
				{ R.id.image_class_cook, DetailCookActivity.class, "type", 6, "islatest", true, "role", 2 },
				{ R.id.image_class_announce, ListAnnounceActivity.class, "role", 2 },
				{ R.id.image_class_school, ListConnetctTeacherActivity.class, "role", 1014 },
				{ R.id.image_class_connect, ListConnetctParentsActivity.class, "role", 1015 } };
		for (Object[] b : buttons) {
			click(hub, (Integer) b[0]);
			// getNextStartedActivity takes the intent off the queue, so each button's intent is
			// read before the next click and no row sees another row's intent.
			Intent started = shadowOf(hub).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
			// Checking the number of extras as well as each pair means any extra the table does
			// not list fails the test.
			assertEquals((b.length - 2) / 2, started.getExtras().size());
			for (int i = 2; i < b.length; i += 2) {
				assertEquals(b[i + 1], started.getExtras().get((String) b[i]));
			}
		}
	}

	@Test
	public void switchingClassChangesTitleSignInClassAndSurvivesARestart() throws Exception {
		// Emptying the static class list first makes the wait below see the list filled for this
		// hub, not one left from an earlier test.
		setStatic(MainClassSpaceActivity.class, "classes", new ArrayList<Object>());
		MainClassSpaceActivity hub = classTab("13800000001", true);
		waitUntil("the teacher's classes", () -> ((List<?>) field(MainClassSpaceActivity.class, "classes")).size() == 2);
		click(hub, R.id.public_head_in);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Entry 1 of the switch dialog is the second class. Its name, the new title and class_id
		// 12 are all checked, so the switch is seen both on screen and in UserDataManager.
		assertEquals("中二班", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("切换成功", lastToast());
		assertEquals("中二班", text(hub, R.id.public_head_title));
		assertEquals(12, UserDataManager.getInstance().getClassiterm().class_id);
		// The server accepts only students of the class that is posted.
		signIn(hub, "陈小红");

		// A new process restores the chosen class, and signs in for it.
		setStatic(UserDataManager.class, "instance", null);
		// With the singleton cleared above, LoadingActivity must rebuild the user data itself. The
		// hub is then reached through the home screen and must still show the second class.
		MainDynamicActivity home = next(Robolectric.buildActivity(LoadingActivity.class).setup().get(),
				MainDynamicActivity.class);
		click(home, R.id.img_class);
		hub = next(home, MainClassSpaceActivity.class);
		assertEquals("中二班", text(hub, R.id.public_head_title));
		// A different student of that class is signed in, so the post must carry the restored
		// class and not the first one.
		signIn(hub, "赵小丽");
	}

	@Test
	public void theManagersButtonsOpenSignInAndSignOut() throws Exception {
		// Role 1 is set before the manager activity is built, so the screen is created under that
		// role.
		setRole(1);
		MainManagerActivity space = Robolectric.buildActivity(MainManagerActivity.class).setup().get();
		click(space, R.id.main_manager_11);
		// Only the started activity's class is checked for the manager buttons, not their extras.
		next(space, ListInActivity.class);
		click(space, R.id.main_manager_12);
		next(space, ListOutActivity.class);
	}
}
