/*
 * Runs a two-person chat screen. It first fills the shared message list from the local table with
 * both directions of the conversation, then a background thread keeps asking the server for new
 * messages. Replies come back through EventHandler on the main thread, where parseLatestMessage
 * stores them and appends partner messages newer than shownid. send() shows the typed text at
 * once, stores it locally and posts it to the server. The started flag ties the loop, the handler
 * and both back paths together, and handler and shownid must be set before the thread starts.
 */
package com.norvonix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.ChatMsgViewAdapter;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.database.MessageBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ChatMsgEntity;
import com.norvonix.teacher.model.RealtimeMessgeBean;
import com.norvonix.teacher.model.User;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailChatActivity extends BasicActivity implements Runnable {
	private ListView mListView;
	private EditText mEditTextContent;
	private Button mBtnSend;
	private ImageView mBtnBack;
	private ChatMsgViewAdapter mAdapter;

	/**
	 * Created in onCreate before the polling thread starts, because run() passes it to every
	 * request; it is built on the main thread, so its messages are handled there.
	 */
	private EventHandler handler = null;
	/**
	 * Partner account id from the "accountid" extra, or 0 when the extra is absent; it is the
	 * sender when loading and the receiver when sending.
	 */
	private Long senderid;
	private String sendername;
	private TextView head_title = null;
	/**
	 * Guard for the polling loop. It is set to false on back (button or key) and in onDestroy, so
	 * run() exits after its current pass; volatile, so the polling thread sees the change.
	 */
	private volatile boolean started = true;
	private Thread thread;
	/** Business id of the newest message from the partner shown here. */
	private long shownid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_chat_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		handler = new EventHandler(this);
		senderid = getIntent().getLongExtra("accountid", 0);
		sendername = getIntent().getStringExtra("accountname");
		// The list is cleared before initData refills it, so entries left by an earlier chat
		// screen do not mix into this one.
		UserDataManager.getInstance().getDynamicContainer().mDataArrays.clear();
		initView(sendername);
		// initData runs before the thread starts, so shownid already holds the newest stored
		// partner id and the first poll adds only later messages.
		initData();
		thread = new Thread(this);
		thread.start();
	}

	public void initView(String senderName) {
		mListView = (ListView) findViewById(R.id.listview);
		head_title = (TextView) findViewById(R.id.public_head_title);
		// A missing name extra makes the title start with the text null, since string
		// concatenation turns null into "null".
		head_title.setText(senderName + "\u7559\u8a00");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing started stops the loop and makes the handler drop late replies. The
				// interrupt wakes the sleeping thread, which still sends one last request whose
				// reply is then ignored.
				started = false;
				thread.interrupt();
				thread = null;
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		findViewById(R.id.public_head_in).setVisibility(View.GONE);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		mAdapter = new ChatMsgViewAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Values passed to setMsgType: LEFT_SHOW marks partner messages and RIGHT_SHOW the user's own
	 * ones.
	 */
	private boolean LEFT_SHOW = true;
	private boolean RIGHT_SHOW = false;

	private void parseLatestMessage(JSONObject root) {
		Long userid = UserDataManager.getInstance().getUser().account_id;
		if (root != null) {
			// A missing code defaults to 1, so only an explicit 0 counts as success; anything else
			// stores and shows nothing.
			int iCode = root.optInt("code", 1);
			if (iCode == 0) {
				JSONArray array = root.optJSONArray("target");
				if (array != null) {
					int len = array.length();
					MessageBase dataBase = new MessageBase();
					for (int i = 0; i < len; i++) {
						JSONObject data = array.optJSONObject(i);
						RealtimeMessgeBean item = new RealtimeMessgeBean();
						item.setBusiness_id(data.optLong("business_id"));
						item.setContent(data.optString("content"));
						item.setSend_time(data.optString("send_time"));
						item.setSender_id(data.optLong("sender_id"));
						item.setSender_name(data.optString("sender_name"));
						item.setSender_url(data.optString("sender_url"));

						// Every returned message is stored with the current user as receiver,
						// including ones of other conversations.
						item.setReceiver_id(userid);
						dataBase.save(item);
					}
					// Shows from the table what any poll (home feed, background refresh) stored
					// from the partner since the newest message shown here, in order, each once.
					List<RealtimeMessgeBean> messages = dataBase.getSomeOneMessage(senderid, userid);
					Collections.sort(messages);
					for (RealtimeMessgeBean item : messages) {
						// With shownid 12 and partner ids 10, 12, 15 in that order, 10 and 12 are
						// skipped, and 15 is shown and becomes shownid, so a later pass over the
						// same rows adds nothing.
						if (item.getBusiness_id() <= shownid) {
							continue;
						}
						shownid = item.getBusiness_id();
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setDate(item.getSend_time());
						entity.setMsgType(LEFT_SHOW);
						String senderUrl = item.getSender_url();
						entity.setHeadUrl(senderUrl);
						if ((senderUrl != null) && !senderUrl.equals("")) {
							entity.notifyObtainImage();
						}

						entity.setName(item.getSender_name());
						entity.setText(item.getContent());
						// Own messages are shown by send().
						UserDataManager.getInstance().getDynamicContainer().mDataArrays.add(entity);
						mAdapter.notifyDataSetChanged();

						mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
					}
				}
			}
		}
	}

	/**
	 * Loads the stored history in both directions, merges and sorts it, and adds one entry per
	 * message. Own messages get the user's picture and cached bitmap, and partner messages get
	 * their sender URL.
	 */
	private void initData() {
		MessageBase messageBase = new MessageBase();
		User user = UserDataManager.getInstance().getUser();
		Long userid = user.account_id;
		List<RealtimeMessgeBean> mymessages = messageBase.getSomeOneMessage(userid, senderid);
		List<RealtimeMessgeBean> othersmessages = messageBase.getSomeOneMessage(senderid, userid);
		othersmessages.addAll(mymessages);
		Collections.sort(othersmessages);
		for (RealtimeMessgeBean real : othersmessages) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(real.getSend_time());
			// compareTo compares the Long values, where == would compare the boxed objects.
			if (real.getSender_id().compareTo(userid) == 0) {
				entity.setMsgType(RIGHT_SHOW);
				entity.setHeadUrl(user.picture_url);
				if (user.bitmap != null) {
					entity.bitmap = user.bitmap;
				}
			} else {
				entity.setMsgType(LEFT_SHOW);
				// Only partner rows move shownid, because parseLatestMessage checks only partner
				// rows against it.
				shownid = Math.max(shownid, real.getBusiness_id());
				String senderUrl = real.getSender_url();
				entity.setHeadUrl(senderUrl);
				if ((senderUrl != null) && !senderUrl.equals("")) {
					entity.notifyObtainImage();
				}
			}

			entity.setName(real.getSender_name());
			entity.setText(real.getContent());
			UserDataManager.getInstance().getDynamicContainer().mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

		}
	}

	// Polls the server for new messages every 5 seconds
	@Override
	public void run() {
		// The sleep comes first, so the first request goes out five seconds after the thread
		// starts. An interrupt only ends the sleep early, and the loop goes on while started is
		// true.
		while (started) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			BusinessRequest.getInstance().requestLatestAllMessage(handler);
		}
	}

	/**
	 * Empty text does nothing. Otherwise the message is shown right away, the input is cleared, a
	 * local row addressed to the partner is stored, and then the text is posted to the server.
	 */
	private void send() {
		User user = UserDataManager.getInstance().getUser();
		String contString = mEditTextContent.getText().toString();
		MessageBase dataBase = new MessageBase();
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getTime());
			entity.setName(user.name);
			entity.setMsgType(RIGHT_SHOW);
			entity.setText(contString);
			entity.setHeadUrl(user.picture_url);
			if (user.bitmap != null) {
				entity.bitmap = user.bitmap;
			}
			UserDataManager.getInstance().getDynamicContainer().mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");
			mListView.setSelection(mListView.getCount() - 1);
			RealtimeMessgeBean item = new RealtimeMessgeBean();
			// Own rows are stored with business id 0 because no server id is known here; initData
			// still shows them when the chat is reopened.
			item.setBusiness_id(0L);
			item.setContent(contString);
			item.setSend_time(getTime());
			item.setSender_id(user.account_id);
			item.setSender_name(user.name);
			item.setSender_url(user.picture_url);
			item.setReceiver_id(senderid);
			dataBase.save(item);

			mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
			// The request goes out after the local save, so the row is already in the table
			// whatever the request's outcome.
			BusinessRequest.getInstance().sendMessage(handler, user.account_id, senderid, contString);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime() {
		Calendar cale = Calendar.getInstance();
		Date tasktime = cale.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(tasktime);
	}

	private class EventHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while replies are still queued.
		 * Replies that arrive after that, or after the polling stopped, are dropped, so a left
		 * chat's late poll neither fills the shared list nor moves the table's newest id.
		 */
		private final WeakReference<DetailChatActivity> mActivity;

		public EventHandler(DetailChatActivity activity) {
			super();
			mActivity = new WeakReference<DetailChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetailChatActivity activity = mActivity.get();
			if (activity != null && activity.started) {
				switch (msg.what) {
				// A network error shows a toast. A JSON reply with arg1 1017 is the poll reply.
				// All other codes are ignored.
				case Macro.NETWORK_ERROR:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case Macro.HTTP_JSON_SUCCESS: {
					JSONObject root = (JSONObject) msg.obj;
					switch (msg.arg1) {
					case Constants.GET_LATEST_MESSAGE:
						// parseLatestMessage may touch views here because this handler runs on the
						// main thread.
						activity.parseLatestMessage(root);
						break;
					}
					break;
				}

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread is not interrupted here, so it finishes its sleep, sends one more request and
		// exits; the handler drops that reply.
		started = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press stops polling. thread is checked for null because
		// the header back button may already have cleared it, and the key still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			started = false;
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			setResult(RESULT_OK, new Intent());
		}
		return super.onKeyDown(keyCode, event);
	}
}
