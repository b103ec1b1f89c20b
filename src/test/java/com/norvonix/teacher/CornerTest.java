/*
 * Checks the teachers' and parents' article corners, which list articles in an XListView. titles
 * waits for enough rows in the wrapped adapter and reads their titles. publishShare adds server
 * articles, and pull refreshes a list. assertRead checks the article screen's title and that its
 * WebView loaded the url extra. It also checks that the page's HTML contains the article's title
 * as an h1.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.norvonix.teacher.activity.ActivityViewWebActivity;
import com.norvonix.teacher.activity.MainParentsSpaceActivity;
import com.norvonix.teacher.activity.MainTeacherSpaceActivity;
import com.norvonix.teacher.view.XListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

/** J27 teachers' corner, J36 parents' corner: articles, refresh, older pages, reading one. */
public class CornerTest extends AppTestCase {

	@Test
	public void teachersCornerListsRefreshesAndOpensArticles() throws Exception {
		awaitHome(loginAs("13800000001", false));
		MainTeacherSpaceActivity corner = start(MainTeacherSpaceActivity.class, new Intent().putExtra("role", 2));
		assertEquals("教师天地", text(corner, R.id.public_head_title));
		XListView list = (XListView) corner.findViewById(R.id.advise_list);
		assertEquals(Arrays.asList("如何组织晨间活动"), titles(list, 1));

		// Type 2 articles belong to the teachers' corner and type 3 to the parents' corner.
		server.publishShare(2, "户外活动的安全", "先检查场地。");
		pull(list);
		assertEquals(Arrays.asList("户外活动的安全", "如何组织晨间活动"), titles(list, 2));
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// The footer hint returning to its idle text shows the older-page load has ended. The
		// titles stay the same because there are no older articles.
		waitUntil("older articles", () -> "查看更多".equals(text(more, R.id.xlistview_footer_hint_textview)));
		assertEquals(Arrays.asList("户外活动的安全", "如何组织晨间活动"), titles(list, 2));

		row(list, 0).findViewById(R.id.layout_body_text).performClick();
		ActivityViewWebActivity page = next(corner, ActivityViewWebActivity.class);
		assertRead(page, "教师天地", "户外活动的安全");
	}

	@Test
	public void parentsCornerListsAndOpensParentingArticles() throws Exception {
		setRole(3);
		awaitHome(loginAs("13900000001", false));
		MainParentsSpaceActivity corner = start(MainParentsSpaceActivity.class, new Intent().putExtra("role", 3));
		assertEquals("育儿天地", text(corner, R.id.public_head_title));
		XListView list = (XListView) corner.findViewById(R.id.advise_list);
		assertEquals(Arrays.asList("怎样培养孩子的阅读习惯"), titles(list, 1));

		row(list, 0).findViewById(R.id.layout_body_image).performClick();
		ActivityViewWebActivity page = next(corner, ActivityViewWebActivity.class);
		assertRead(page, "育儿天地", "怎样培养孩子的阅读习惯");
	}

	/** Both corners keep their articles in one process-wide list: each must still show its own kind. */
	@Test
	public void eachCornerShowsOnlyItsOwnKind() throws Exception {
		awaitHome(loginAs("13800000001", false));
		// The parents' corner is opened with role 2, a teacher's role, yet must still list only
		// parenting articles.
		XListView parents = (XListView) start(MainParentsSpaceActivity.class, new Intent().putExtra("role", 2))
				.findViewById(R.id.advise_list);
		assertEquals(Arrays.asList("怎样培养孩子的阅读习惯"), titles(parents, 1));
		XListView teachers = (XListView) start(MainTeacherSpaceActivity.class, new Intent())
				.findViewById(R.id.advise_list);
		assertEquals(Arrays.asList("如何组织晨间活动"), titles(teachers, 1));

		server.publishShare(3, "亲子游戏十则", "捉迷藏。");
		server.publishShare(2, "家长会的准备", "提前通知。");
		// Both refreshes run after both articles are published, so each list must take only its
		// own kind from what the server now holds.
		pull(parents);
		assertEquals(Arrays.asList("亲子游戏十则", "怎样培养孩子的阅读习惯"), titles(parents, 2));
		pull(teachers);
		assertEquals(Arrays.asList("家长会的准备", "如何组织晨间活动"), titles(teachers, 2));
	}

	private static ListAdapter articles(XListView list) {
		// The list wraps its article adapter in a HeaderViewListAdapter. Unwrapping it gives
		// article positions without the header and footer entries.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(XListView list, int position) {
		return articles(list).getView(position, null, list);
	}

	/** Waits until the list holds count articles and gives their titles in list order. */
	private static List<String> titles(final XListView list, final int count) throws Exception {
		// The wait needs at least count articles, not exactly count; the returned list holds every
		// article present.
		waitUntil("the articles", () -> articles(list).getCount() >= count);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < articles(list).getCount(); i++) {
			titles.add(text(row(list, i), R.id.text_title));
		}
		return titles;
	}

	/** The article page shows the corner's title and loads the page the server serves for the article. */
	private static void assertRead(Activity page, String title, String article) throws Exception {
		assertEquals(title, text(page, R.id.public_head_title));
		String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(page.getIntent().getStringExtra("url"), url);
		// The URL is fetched straight from the test server to confirm the page exists and names
		// the article.
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes next() return the whole stream as one token.
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>" + article + "</h1>"));
		in.close();
	}
}
