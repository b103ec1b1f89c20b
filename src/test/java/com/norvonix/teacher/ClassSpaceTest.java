/*
 * Exercises the class space and a child's album feed against the test server. Posts are seeded
 * through phone/multiupload.do, and the feed is opened from a hub or with a built intent. Rows are
 * found by the position tag on their ShowView, and settle drains the app's request queue before
 * anything is asserted. The server's state is read back through phone/get_albumns.do to confirm
 * that likes, replies and deletes reached it. The tests cover liking, commenting and replying,
 * deletes that reuse a row, posts served from the local table, two open screens, parent
 * permissions, and album paging.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.teacher.activity.ListClassspaceOrStudentShowActivity;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainStudentSpaceActivity;
import com.norvonix.teacher.common.http.ConnectionLogic;
import com.norvonix.teacher.common.threadpool.TaskQueue;
import com.norvonix.teacher.view.ShowView;

import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J22: the class space and a child's album: read, refresh, older posts, like, comment, delete. */
public class ClassSpaceTest extends AppTestCase {

	/** Opens the feed from a home screen's button and waits until it shows posts. */
	private ListClassspaceOrStudentShowActivity open(Activity home, int button) throws Exception {
		click(home, button);
		return shown(next(home, ListClassspaceOrStudentShowActivity.class));
	}

	private ListClassspaceOrStudentShowActivity shown(final ListClassspaceOrStudentShowActivity feed) throws Exception {
		// A feed counts as shown once a laid-out row carries tag 0. settle then lets follow-up
		// requests finish, so later assertions do not race them.
		waitUntil("the posts", () -> row(feed, 0) != null);
		settle();
		return feed;
	}

	/** Lets the screen settle as a user does: every request the app has sent is answered. */
	private static void settle() throws Exception {
		// The request queue and its task set are private, so reflection reads them. The emptiness
		// check holds the TaskQueue's monitor while it reads the set.
		Field queue = ConnectionLogic.class.getDeclaredField("requestQueue");
		Field tasks = TaskQueue.class.getDeclaredField("tasks");
		queue.setAccessible(true);
		tasks.setAccessible(true);
		final TaskQueue q = (TaskQueue) queue.get(ConnectionLogic.getInstance());
		final Set<?> pending = (Set<?>) tasks.get(q);
		waitUntil("the answers to the app's requests", () -> {
			synchronized (q) {
				return pending.isEmpty();
			}
		});
		// Idling the main looper runs the callbacks that the answered requests posted, so the
		// views reflect them before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity a) {
		return (ListView) laidOut(a, R.id.listview_class_show);
	}

	/** The row that shows the post at this position, null if none does. */
	private static ShowView row(Activity a, int position) {
		ListView l = list(a);
		// Only laid-out children are searched, so a post scrolled out of view yields null. The tag
		// holds the adapter position, which is why the position is matched and not the child
		// index.
		for (int i = 0; i < l.getChildCount(); i++) {
			ShowView v = (ShowView) l.getChildAt(i).findViewById(R.id.item_babyshow_showview);
			if (v != null && Integer.valueOf(position).equals(v.getTag())) {
				return v;
			}
		}
		return null;
	}

	private static int rows(Activity a) {
		// Two of the adapter's entries are not posts, so an adapter count of 3 means 1 post.
		return list(a).getAdapter().getCount() - 2;
	}

	private static void waitText(final Activity a, final int position, final int id, final String expected) throws Exception {
		waitUntil(expected, () -> {
			ShowView r = row(a, position);
			return r != null && text(r, id).equals(expected);
		});
	}

	/** The replies shown under a post, as "sender content". */
	private static String replies(ShowView r) {
		ViewGroup l = (ViewGroup) r.findViewById(R.id.item_babyshow_reply_list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			// Only children that hold a reply content view are counted, so other children of the
			// reply list are skipped. Each reply adds one line ending in a newline; no replies
			// give an empty string.
			if (l.getChildAt(i).findViewById(R.id.item_reply_content) != null) {
				s.append(text(l.getChildAt(i), R.id.item_reply_name)).append(' ')
						.append(text(l.getChildAt(i), R.id.item_reply_content)).append('\n');
			}
		}
		return s.toString();
	}

	private static void comment(Activity a, View tap, String text) {
		tap.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.inputview_class_show).getVisibility());
		TextView edit = (TextView) a.findViewById(R.id.input_edit);
		// The typed text is appended to what the field already holds, so anything the screen
		// placed there for a reply stays in front of it.
		edit.setText(edit.getText() + text);
		click(a, R.id.btn_send);
	}

	private static void confirmDelete(View r) {
		r.findViewById(R.id.item_babyshow_layoutdelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper applies the removal before rows() or row() is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void post(long account, int type, long ref, String title) throws Exception {
		// account is the poster, type 2 is the class space and 3 a child's album, and ref is the
		// class or child id. The title is also sent as the content.
		server("phone/multiupload.do", "type=" + type + "&reference_id=" + ref + "&account_id=" + account + "&title=" + title
				+ "&content=" + title);
	}

	/** The server's posts of the class space (type 2) or a child's album (3), oldest first. */
	private JSONArray serverPosts(int type, long ref) throws Exception {
		return new JSONObject(server("phone/get_albumns.do", "type=" + type + "&reference_id=" + ref)).getJSONArray("target");
	}

	private static JSONObject byId(JSONArray posts, long id) throws Exception {
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getLong("business_id") == id) {
				return posts.getJSONObject(i);
			}
		}
		return null;
	}

	/** The replies of a class space post, once the server holds n of them. */
	private JSONArray serverReplies(final long id, final int n) throws Exception {
		final JSONArray[] replies = new JSONArray[1];
		// The lambda stores each polled reply array in the one-element array, so the last read is
		// returned without another request. Only class 11's space is searched.
		waitUntil(n + " replies on the server", () -> (replies[0] = byId(serverPosts(2, 11), id).getJSONArray("replies")).length() == n);
		return replies[0];
	}

	@Test
	public void teacherLikesCommentsAnswersAndDeletesInTheClassSpace() throws Exception {
		next(loginAs("13800000001", false), MainDynamicActivity.class);
		MainClassSpaceActivity home = start(MainClassSpaceActivity.class, new Intent());
		final ListClassspaceOrStudentShowActivity space = open(home, R.id.image_class_space);
		ShowView r = row(space, 0);
		// The teacher's class space starts with one seeded post, which has two images and one
		// like.
		assertEquals(1, rows(space));
		assertEquals("今天的户外活动", text(r, R.id.item_babyshow_title));
		assertEquals(2, r.images.getChildCount());
		assertEquals("(1)", text(r, R.id.item_babyshow_praise_count));

		r.findViewById(R.id.item_babyshow_layout_praise).performClick();
		waitText(space, 0, R.id.item_babyshow_praise_count, "(2)");

		comment(space, row(space, 0).findViewById(R.id.item_babyshow_layout_comment), "孩子们玩得很开心");
		waitText(space, 0, R.id.item_babyshow_comment_count, "(1)");
		assertEquals("王老师 孩子们玩得很开心\n", replies(row(space, 0)));

		// Tapping an existing reply instead of the comment button starts a reply to that reply.
		View reply = ((ViewGroup) row(space, 0).findViewById(R.id.item_babyshow_reply_list)).getChildAt(0);
		comment(space, reply, "谢谢");
		waitText(space, 0, R.id.item_babyshow_comment_count, "(2)");
		// Replies are listed newest first, so the answer appears above the comment it answers.
		assertEquals("王老师 回复王老师：谢谢\n王老师 孩子们玩得很开心\n", replies(row(space, 0)));

		// At this point post 8 must hold four replies on the server. The like is stored as
		// reply_type 1 from sender 1 at index 1, and the comment and the answer follow at indexes
		// 2 and 3.
		JSONArray replies = serverReplies(8, 4);
		assertEquals(1, replies.getJSONObject(1).getInt("reply_type"));
		assertEquals(1, replies.getJSONObject(1).getLong("sender_id"));
		assertEquals("孩子们玩得很开心", replies.getJSONObject(2).getString("content"));
		assertEquals("回复王老师：谢谢", replies.getJSONObject(3).getString("content"));

		confirmDelete(row(space, 0));
		assertEquals(0, rows(space));
		// The row leaves the list at once, while the server-side delete is polled until class 11
		// has no posts.
		waitUntil("the post deleted on the server", () -> serverPosts(2, 11).length() == 0);
	}

	@Test
	public void postsFromTheLocalTableTakeLikesCommentsAndDeletesAtOnce() throws Exception {
		// Two more posts join the seeded one in class 11: first one by account 22, then one by
		// account 1, the teacher who logs in.
		post(22, 2, 11, "小刚爸爸的照片");
		post(1, 2, 11, "王老师的新照片");
		next(loginAs("13800000001", false), MainDynamicActivity.class);
		MainClassSpaceActivity home = start(MainClassSpaceActivity.class, new Intent());
		// The first open fetches and stores the posts and is then finished. The second open finds
		// nothing newer and reads the local table.
		open(home, R.id.image_class_space).finish();

		// The second time the server has nothing newer: the posts come from the local table.
		ListClassspaceOrStudentShowActivity space = open(home, R.id.image_class_space);
		assertEquals(3, rows(space));
		assertEquals("王老师的新照片", text(row(space, 0), R.id.item_babyshow_title));
		row(space, 0).findViewById(R.id.item_babyshow_layout_praise).performClick();
		waitText(space, 0, R.id.item_babyshow_praise_count, "(1)");
		comment(space, row(space, 0).findViewById(R.id.item_babyshow_layout_comment), "真好");
		waitText(space, 0, R.id.item_babyshow_comment_count, "(1)");
		assertEquals("王老师 真好\n", replies(row(space, 0)));
		// Two replies must exist on the server for that post, one of them with the comment's text.
		assertTrue(serverReplies(17, 2).toString().contains("\"content\":\"真好\""));

		confirmDelete(row(space, 0));
		assertEquals(2, rows(space));
		// The row that showed the deleted post shows the next one, without the deleted post's comment.
		assertEquals("小刚爸爸的照片", text(row(space, 0), R.id.item_babyshow_title));
		// The reused row must not keep the deleted post's reply or delete button. The post now
		// shown belongs to another account and has no replies.
		assertEquals("", replies(row(space, 0)));
		assertEquals(View.GONE, row(space, 0).findViewById(R.id.item_babyshow_layoutdelete).getVisibility());
	}

	@Test
	public void aSecondClassSpaceScreenLeavesTheFirstItsOwnAnswers() throws Exception {
		next(loginAs("13800000001", false), MainDynamicActivity.class);
		MainClassSpaceActivity home = start(MainClassSpaceActivity.class, new Intent());
		ListClassspaceOrStudentShowActivity first = open(home, R.id.image_class_space);
		// The second screen is opened and left running. A refresh on the first screen must still
		// get its own answer.
		open(home, R.id.image_class_space);
		post(1, 2, 11, "王老师的新照片");
		pull(list(first));
		waitText(first, 0, R.id.item_babyshow_title, "王老师的新照片");
		// The header hint is back at its idle text, which shows the first screen's refresh
		// completed.
		assertEquals("下拉刷新", text(first, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void aParentLikesAPostOnceAndMayDeleteOnlyOwnPosts() throws Exception {
		setRole(3);
		post(21, 2, 11, "陈妈妈的照片");
		next(loginAs("13900000001", false), MainDynamicActivity.class);
		MainStudentSpaceActivity home = start(MainStudentSpaceActivity.class, new Intent());
		final ListClassspaceOrStudentShowActivity space = open(home, R.id.image_student_space);
		assertEquals(2, rows(space));
		// Post 0 is the parent's own (account 21), so it shows a delete button; post 1, the
		// teacher's, does not.
		assertEquals(View.VISIBLE, row(space, 0).findViewById(R.id.item_babyshow_layoutdelete).getVisibility());
		assertEquals(View.GONE, row(space, 1).findViewById(R.id.item_babyshow_layoutdelete).getVisibility());
		// This post already carries a like from this parent, so a tap shows the has_liked toast
		// and the count stays at (1).
		row(space, 1).findViewById(R.id.item_babyshow_layout_praise).performClick();
		assertEquals(space.getString(R.string.has_liked), lastToast());
		assertEquals("(1)", text(row(space, 1), R.id.item_babyshow_praise_count));

		ShowView own = row(space, 0);
		confirmDelete(own);
		assertEquals(1, rows(space));
		// The row that showed the own post now shows the teacher's.
		assertEquals("今天的户外活动", text(row(space, 0), R.id.item_babyshow_title));
		assertEquals(View.GONE, row(space, 0).findViewById(R.id.item_babyshow_layoutdelete).getVisibility());
		// One post, the teacher's, must remain on the server.
		waitUntil("the post deleted on the server", () -> serverPosts(2, 11).length() == 1);
	}

	@Test
	public void aChildsAlbumRefreshesAndPagesByItsOwnPosts() throws Exception {
		setRole(3);
		// Eleven posts go to child 102's album, one more than the ten rows the album loads first.
		for (int i = 1; i <= 11; i++) {
			post(21, 3, 102, "小红的照片" + i);
		}
		next(loginAs("13900000001", false), MainDynamicActivity.class);
		MainStudentSpaceActivity home = start(MainStudentSpaceActivity.class, new Intent());
		ListClassspaceOrStudentShowActivity album = open(home, R.id.image_student_albumn);
		assertEquals("小明的画", text(row(album, 0), R.id.item_babyshow_title));
		album.finish();

		// The other child's album, as the student space opens it after switching to that child.
		Intent intent = new Intent(home, ListClassspaceOrStudentShowActivity.class);
		// These are the extras the student space sends for an album: type 8, role 3, and the
		// child's id as a long business_id.
		intent.putExtra("type", 8);
		intent.putExtra("role", 3);
		intent.putExtra("business_id", 102L);
		final ListClassspaceOrStudentShowActivity other = shown(start(ListClassspaceOrStudentShowActivity.class, intent));
		// Only the ten newest of the eleven posts show, newest first.
		assertEquals(10, rows(other));
		assertEquals("小红的照片11", text(row(other, 0), R.id.item_babyshow_title));

		// Tapping the footer loads older posts, and position 10, the eleventh row, must then be
		// the oldest.
		list(other).findViewById(R.id.xlistview_footer_content).performClick();
		waitText(other, 10, R.id.item_babyshow_title, "小红的照片1");

		post(21, 3, 102, "小红的新照片");
		pull(list(other));
		waitText(other, 0, R.id.item_babyshow_title, "小红的新照片");
		// After the pull, the new post tops the list and the count is 10 + 1 + 1 = 12.
		assertEquals(12, rows(other));
	}
}
