package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.teacher.activity.ListInActivity;
import com.norvonix.teacher.activity.ListOutActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.adapter.ClassInoutAdapter;
import com.norvonix.teacher.model.StudentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J11 and J12: signing students in and out of school from the class hub, and their input checks. */
public class SignInOutTest extends AppTestCase {

	/** Opens the list from the hub button and waits for the students. */
	private <T extends TabActivity> T open(MainClassSpaceActivity hub, int button, Class<T> screen) throws Exception {
		click(hub, button);
		T list = next(hub, screen);
		waitUntil("the students", () -> ((GridView) list.findViewById(R.id.grid_view_in)).getAdapter() != null);
		return list;
	}

	/** The tab titles and the names on both tabs, as the user sees them. */
	private static String shown(TabActivity list) {
		StringBuilder b = new StringBuilder();
		int[] grids = { R.id.grid_view_in, R.id.grid_view_out };
		for (int t = 0; t < 2; t++) {
			b.append(((TextView) list.getTabHost().getTabWidget().getChildAt(t).findViewById(android.R.id.title))
					.getText()).append(names(list, grids[t]));
		}
		return b.toString();
	}

	private static List<String> names(TabActivity list, int gridId) {
		GridView grid = (GridView) list.findViewById(gridId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) cell.findViewById(R.id.student_name)).getText().toString());
		}
		return names;
	}

	/** Taps the check mark on the cell at position i of the first tab. */
	private static void tick(TabActivity list, int i) {
		GridView grid = (GridView) list.findViewById(R.id.grid_view_in);
		grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_photo_checkbox).performClick();
	}

	private static void confirmAndWait(TabActivity list, final String sentText) throws Exception {
		click(list, R.id.public_head_in);
		assertTrue(ShadowToast.showedToast(sentText));
		waitUntil("the server's answer", () -> !sentText.equals(lastToast()));
		assertEquals(list.getString(R.string.submit_success), lastToast());
	}

	@Test
	public void signingInMovesTheChosenStudentsAndTheServerKeepsThem() throws Exception {
		MainClassSpaceActivity hub = classTab("13800000002", false);
		ListInActivity list = open(hub, R.id.image_class_in, ListInActivity.class);
		assertEquals("未入园(2)[陈小红, 赵小丽]已入园(0)[]", shown(list));
		tick(list, 0);
		tick(list, 1);
		confirmAndWait(list, "宝宝入园已通知家长。");
		assertEquals("未入园(0)[]已入园(2)[陈小红, 赵小丽]", shown(list));

		list = open(hub, R.id.image_class_in, ListInActivity.class);
		assertEquals("未入园(0)[]已入园(2)[陈小红, 赵小丽]", shown(list));
		ListOutActivity out = open(hub, R.id.image_class_out, ListOutActivity.class);
		assertEquals("未出园(2)[陈小红, 赵小丽]已出园(0)[]", shown(out));
	}

	@Test
	public void signingOutMovesTheChosenStudentAndTheServerKeepsIt() throws Exception {
		MainClassSpaceActivity hub = classTab("13800000001", false);
		ListOutActivity list = open(hub, R.id.image_class_out, ListOutActivity.class);
		assertEquals("未出园(1)[陈小明]已出园(1)[刘小刚]", shown(list));
		tick(list, 0);
		confirmAndWait(list, "宝宝出园已通知家长。");
		assertEquals("未出园(0)[]已出园(2)[刘小刚, 陈小明]", shown(list));

		list = open(hub, R.id.image_class_out, ListOutActivity.class);
		assertEquals("未出园(0)[]已出园(2)[陈小明, 刘小刚]", shown(list));
		ListInActivity in = open(hub, R.id.image_class_in, ListInActivity.class);
		assertEquals("未入园(2)[陈小明, 刘小刚]已入园(0)[]", shown(in));
	}

	/** Opens the list while the server can't be reached and waits for the network error. */
	private <T extends TabActivity> T openUnreachable(MainClassSpaceActivity hub, int button, Class<T> screen)
			throws Exception {
		click(hub, button);
		T list = next(hub, screen);
		waitUntil("the network error", () -> list.getString(R.string.net_error).equals(lastToast()));
		return list;
	}

	@Test
	public void confirmingWithNothingSelectedShowsItsMessage() throws Exception {
		MainClassSpaceActivity hub = classTab("13800000001", false);
		ListInActivity in = open(hub, R.id.image_class_in, ListInActivity.class);
		click(in, R.id.public_head_in);
		assertEquals("请选择需要入园的学生", lastToast());
		ListOutActivity out = open(hub, R.id.image_class_out, ListOutActivity.class);
		click(out, R.id.public_head_in);
		assertEquals("请选择需要出园的学生", lastToast());

		// Without a list, as when the server can't be reached: the same message, no crash.
		server.stop();
		in = openUnreachable(hub, R.id.image_class_in, ListInActivity.class);
		click(in, R.id.public_head_in);
		assertEquals("请选择需要入园的学生", lastToast());
		out = openUnreachable(hub, R.id.image_class_out, ListOutActivity.class);
		click(out, R.id.public_head_in);
		assertEquals("请选择需要出园的学生", lastToast());
	}

	@Test
	public void atMost200StudentsCanBeSelected() throws Exception {
		for (int id = 1000; id < 1200; id++) {
			server.seedLine("student|id=" + id + "|name=学生" + id + "|class=11|guardians=22");
		}
		ListInActivity list = open(classTab("13800000001", false), R.id.image_class_in, ListInActivity.class);
		assertEquals(201, names(list, R.id.grid_view_in).size());
		for (int i = 0; i <= 200; i++) {
			tick(list, i);
		}
		assertEquals("最多只能选择200个", lastToast());
		confirmAndWait(list, "宝宝入园已通知家长。");
		assertEquals(Arrays.asList("学生1199"), names(list, R.id.grid_view_in));
	}

	@Test
	public void aReusedRowOfThreeHeadsShowsOnlyItsOwnStudentsUnchecked() throws Exception {
		List<List<StudentItem>> rows = new ArrayList<List<StudentItem>>();
		for (String names : new String[] { "陈小明,刘小刚,赵小丽", "陈小红" }) {
			List<StudentItem> row = new ArrayList<StudentItem>();
			for (String name : names.split(",")) {
				StudentItem student = new StudentItem();
				student.student_name = name;
				row.add(student);
			}
			rows.add(row);
		}
		ClassInoutAdapter adapter = new ClassInoutAdapter(BbcApplication.context, rows);
		View view = adapter.getView(0, null, null);
		ImageView head = (ImageView) view.findViewById(R.id.Image001);
		head.performClick();
		assertEquals("enable", head.getContentDescription());

		// The last row reuses the view while scrolling.
		adapter.getView(1, view, null);
		assertEquals("陈小红   ", texts(view));
		assertNull(view.findViewById(R.id.Image002).getBackground());
		assertEquals("disable", head.getContentDescription());
		assertEquals(R.drawable.checkbox_rect_unselect, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
