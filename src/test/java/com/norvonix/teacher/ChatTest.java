/*
 * Tests one conversation screen, which shows its own sends at once, polls the server on a thread,
 * and keeps messages in a local table. Messages are put on the server through its send_message
 * call and read back through receive_message, and the screen's list is read item by item as
 * ChatMsgEntity texts. The poll thread is reached by reflection through the field thread, so each
 * test can wait for it to end once the screen is left by back or by destroy.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.norvonix.teacher.activity.DetailChatActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.model.ChatMsgEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J26: the conversation with one person, polled from the server, and sending. */
public class ChatTest extends AppTestCase {

	@Test
	public void theChatShowsOnlyThisConversationEachMessageOnce() throws Exception {
		awaitHome(loginAs("13800000001", false));
		// Others write to the teacher: the mother of 101 and a colleague.
		server("phone/send_message.do", "sender_id=21&receiver_id=1&content=明天请假一天");
		server("phone/send_message.do", "sender_id=2&receiver_id=1&content=下午开会");
		ActivityController<DetailChatActivity> chat = openChat(21, "陈妈妈");
		final DetailChatActivity screen = chat.get();
		assertEquals("陈妈妈留言", text(screen, R.id.public_head_title));

		type(screen, R.id.et_sendmessage, "好的，收到");
		click(screen, R.id.btn_send);
		// The sent message shows at once, before any poll has answered.
		assertEquals(Arrays.asList("好的，收到"), messages(screen));
		waitUntil("the poll", () -> messages(screen).size() > 1);
		// After the poll come the reply already on the server and the mother's message; the
		// colleague's 下午开会 never appears, since it comes from account 2.
		assertEquals(Arrays.asList("好的，收到", "谢谢王老师！", "明天请假一天"), messages(screen));
		assertEquals("", text(screen, R.id.et_sendmessage));
		waitUntil("the message to reach the mother",
				() -> server("phone/receive_message.do", "account_id=21&sender_id=1&tagid=15").contains("好的，收到"));

		// Leaving the screen by any way stops the polling.
		chat.pause().stop().destroy();
		// After destroy the poll thread must end.
		waitUntil("the polling to stop", () -> !pollThread(screen).isAlive());

		// Opened again: the conversation comes from the phone's own table at once.
		DetailChatActivity again = openChat(21, "陈妈妈").get();
		// Compared as a set because the order from the local table is not checked; the size check
		// then rules out duplicates.
		assertEquals(new HashSet<String>(Arrays.asList("好的，收到", "谢谢王老师！", "明天请假一天")),
				new HashSet<String>(messages(again)));
		assertEquals(3, messages(again).size());
		// A message the home feed's poll fetches first shows here too, once.
		server("phone/send_message.do", "sender_id=21&receiver_id=1&content=几点接孩子？");
		start(MainDynamicActivity.class, new Intent());
		// The home screen's poll takes 几点接孩子？ off the server first, yet the open chat must still
		// show it.
		waitUntil("the feed's message", () -> messages(again).size() > 3);
		// It appears exactly once, after the three messages already there.
		assertEquals(Arrays.asList("几点接孩子？"), messages(again).subList(3, messages(again).size()));

		// Back and at once another chat: the left chat's late poll fills neither chat wrongly.
		server("phone/send_message.do", "sender_id=21&receiver_id=1&content=好的");
		server("phone/send_message.do", "sender_id=2&receiver_id=1&content=改到四点");
		// The thread is taken before going back so its end can still be checked after the other
		// chat opens.
		Thread poll = pollThread(again);
		click(again, R.id.public_head_back);
		DetailChatActivity other = openChat(2, "李老师").get();
		// The other chat must show only account 2's two messages and never the mother's 好的, even
		// if the left chat's poll answers late.
		waitUntil("the colleague's answer", () -> messages(other).equals(Arrays.asList("下午开会", "改到四点")));
		waitUntil("the polling to stop", () -> !poll.isAlive());
		Thread otherPoll = pollThread(other);
		click(other, R.id.public_head_back);
		waitUntil("the polling to stop", () -> !otherPoll.isAlive());
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		awaitHome(loginAs("13800000001", false));
		ActivityController<DetailChatActivity> chat = openChat(21, "陈妈妈");
		click(chat.get(), R.id.btn_send);
		// Pressing send with an empty input adds nothing to the list.
		assertEquals(0, messages(chat.get()).size());
		Thread poll = pollThread(chat.get());
		click(chat.get(), R.id.public_head_back);
		waitUntil("the polling to stop", () -> !poll.isAlive());
		// Nothing at all was queued for the mother.
		assertTrue(!server("phone/receive_message.do", "account_id=21&sender_id=1&tagid=15").contains("content"));
	}

	/** Opens the chat with the extras the contact rows put. */
	private static ActivityController<DetailChatActivity> openChat(long id, String name) {
		// These extras, the person's id and name, are all the screen needs to open the chat.
		Intent intent = new Intent().putExtra("accountid", id).putExtra("accountname", name);
		return Robolectric.buildActivity(DetailChatActivity.class, intent).setup();
	}

	private static List<String> messages(DetailChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		List<String> texts = new ArrayList<String>();
		// This list has no header, so positions start at 0 and every item is a ChatMsgEntity.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((ChatMsgEntity) list.getAdapter().getItem(i)).getText());
		}
		return texts;
	}

	private static Thread pollThread(DetailChatActivity chat) throws Exception {
		return (Thread) field(chat, "thread");
	}
}
