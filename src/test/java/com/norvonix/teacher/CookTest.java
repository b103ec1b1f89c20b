/*
 * Tests the recipe (type 6) and teaching plan (type 5) screens. classTab logs the teacher in,
 * waits until both kinds are stored in table_cook_course, and opens the class hub, whose buttons
 * start DetailCookActivity. history opens the list screen from a detail screen's head button, and
 * row joins the texts of one list row. Lines seeded with seedLine add newer items, which check the
 * latest view, each kind's history and paging, the empty history after clearing the cache, and
 * days without entries.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvonix.teacher.activity.DetailCookActivity;
import com.norvonix.teacher.activity.ListCookActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.CookCourseBase;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.model.DynamicItem;

import org.junit.Test;

/** J18: the latest recipe and teaching plan, their history lists, and paging each kind from its own newest. */
public class CookTest extends AppTestCase {

	/**
	 * A recipe line for the week after the stored one, with a single day. It is seeded before or
	 * after login to change which recipe is newest.
	 */
	private static final String NEXT_WEEK = "cook|school=1|account=9|title=下周食谱|begin=2024-09-09|end=2024-09-13"
			+ "|day1=星期一;早餐:小米粥、花卷;午餐:米饭、红烧鸡块";

	/** Logs the teacher in, lets the home feed store the recipes and plans, and opens the class tab. */
	private MainClassSpaceActivity classTab() throws Exception {
		MainDynamicActivity home = next(loginAs("13800000001", false), MainDynamicActivity.class);
		// newest gives the largest stored id of a type, so both being above zero means the feed
		// stored one recipe and one plan.
		waitUntil("the home feed to store the recipe and the plan", () -> newest(6) > 0 && newest(5) > 0);
		click(home, R.id.img_class);
		return next(home, MainClassSpaceActivity.class);
	}

	private static long newest(int type) {
		// getMaxid is asked for the largest id in table_cook_course among rows whose type equals
		// the given value.
		return DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", "type", String.valueOf(type));
	}

	/** Opens the history from a detail screen and waits for the server's answer. */
	private static ListCookActivity history(DetailCookActivity detail) throws Exception {
		click(detail, R.id.public_head_in);
		return answered("the history list", next(detail, ListCookActivity.class));
	}

	private static String row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.cook_dynamic_list);
		return texts(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void latestRecipeAndPlanShowTheirDaysAndHistoryOpensTheTappedOne() throws Exception {
		server.seedLine(NEXT_WEEK);
		MainClassSpaceActivity hub = classTab();

		click(hub, R.id.image_class_course);
		DetailCookActivity plan = next(hub, DetailCookActivity.class);
		assertEquals("最新课程", text(plan, R.id.public_head_title));
		assertEquals("2024-09-02--2024-09-06课程", text(plan, R.id.cook_title));
		// The message argument repeats the row text, so a failure shows what the row actually
		// held.
		assertTrue(row(plan, 1), row(plan, 1).contains("星期二 上午 儿歌《小星星》"));

		click(hub, R.id.image_class_cook);
		DetailCookActivity cook = next(hub, DetailCookActivity.class);
		assertEquals("最新食谱", text(cook, R.id.public_head_title));
		assertEquals("2024-09-09--2024-09-13食谱", text(cook, R.id.cook_title));
		ListView days = (ListView) cook.findViewById(R.id.cook_dynamic_list);
		// NEXT_WEEK carries only day1, so the latest recipe lists a single day.
		assertEquals(1, days.getAdapter().getCount());
		View monday = days.getAdapter().getView(0, null, days);
		assertTrue(texts(monday), texts(monday).contains("星期一 早餐 小米粥、花卷 午餐 米饭、红烧鸡块"));
		final ImageView picture = (ImageView) monday.findViewById(R.id.cook_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The picture's tag must be a URL under the API base; the photo wait then expects it to
		// load.
		assertTrue(String.valueOf(picture.getTag()).startsWith(Macro.getApiUrl()));
		waitUntil("the dish's picture", () -> showsPhoto(picture));

		ListCookActivity list = history(cook);
		assertEquals("历史食谱", text(list, R.id.public_head_title));
		ListView rows = (ListView) list.findViewById(R.id.cook_dynamic_list);
		assertEquals(2, rows.getCount());
		// The history's order is not asserted, so the older week's index is found by its date.
		int older = row(list, 0).contains("2024-09-02") ? 0 : 1;
		assertTrue(row(list, older), row(list, older).contains("张园长发布了食谱"));
		rows.performItemClick(null, older, older);
		DetailCookActivity tapped = next(list, DetailCookActivity.class);
		assertEquals("2024-09-02--2024-09-06食谱", text(tapped, R.id.cook_title));
		assertTrue(row(tapped, 0), row(tapped, 0).contains("星期一 早餐 牛奶、鸡蛋"));
		// A detail opened from the history keeps its history button INVISIBLE.
		assertEquals(View.INVISIBLE, tapped.findViewById(R.id.public_head_in).getVisibility());
	}

	@Test
	public void eachKindPagesFromItsOwnNewestThoughBothShareOneIdSequence() throws Exception {
		MainClassSpaceActivity hub = classTab();
		// Published after the home feed's load: a recipe, then a plan with a larger id.
		server.seedLine(NEXT_WEEK);
		// The plan is seeded after the recipe, so it takes the larger id. Each kind's history must
		// still page from its own newest id.
		server.seedLine("course|class=11|account=1|title=下周教学计划|begin=2024-09-09|end=2024-09-13|day1=星期一;上午:认识形状");

		click(hub, R.id.image_class_course);
		ListCookActivity plans = history(next(hub, DetailCookActivity.class));
		assertEquals(2, ((ListView) plans.findViewById(R.id.cook_dynamic_list)).getCount());

		click(hub, R.id.image_class_cook);
		DetailCookActivity cook = next(hub, DetailCookActivity.class);
		// At first the recipe detail shows the stored week. After the history has fetched both
		// recipes, opening it again shows the newer week.
		assertEquals("2024-09-02--2024-09-06食谱", text(cook, R.id.cook_title));
		ListCookActivity cooks = history(cook);
		assertEquals(2, ((ListView) cooks.findViewById(R.id.cook_dynamic_list)).getCount());

		click(hub, R.id.image_class_cook);
		assertEquals("2024-09-09--2024-09-13食谱", text(next(hub, DetailCookActivity.class), R.id.cook_title));
	}

	@Test
	public void theCourseHistoryShowsOnlyWhatIsStoredAsTheRecipeHistoryDoes() throws Exception {
		MainClassSpaceActivity hub = classTab();
		click(hub, R.id.image_class_course);
		history(next(hub, DetailCookActivity.class)).finish();
		clickText(start(MainSettingActivity.class, new Intent()), "清理缓存");
		// With the cache cleared and the server stopped, the plan history has nothing stored and
		// nothing to fetch, so it must be empty.
		server.stop();

		click(hub, R.id.image_class_course);
		ListCookActivity plans = history(next(hub, DetailCookActivity.class));
		assertEquals(0, ((ListView) plans.findViewById(R.id.cook_dynamic_list)).getCount());
	}

	@Test
	public void aStoredDayWithoutEntriesShowsOnlyItsDay() throws Exception {
		classTab();
		DynamicItem plan = new CookCourseBase().find(newest(5), 5);
		// Monday has no details key and Tuesday has an empty one. Both rows must read as the day
		// name followed by a space.
		plan.content = "{\"content\":[{\"day\":\"星期一\"},{\"day\":\"星期二\",\"details\":\"\"}]}";
		DetailCookActivity detail = start(DetailCookActivity.class,
				new Intent().putExtra("item", plan).putExtra("islatest", false).putExtra("type", 5));
		assertEquals("星期一 ", row(detail, 0));
		assertEquals("星期二 ", row(detail, 1));
	}
}
