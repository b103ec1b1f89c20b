/*
 * Shows a pull-to-refresh feed of album entries and lets the user like, comment on, collect and
 * delete them. The intent's type extra picks the feed: type 7 is the class space, and any other
 * value is the album for business_id. Requests post back to the private EventHandler. For request
 * ids 7 and 8 it parses the JSON into the dynamic container shared through UserDataManager, then
 * calls initData to page rows from the local database into the adapter. The adapter, the tap
 * callbacks and the send listener all index that one shared album list, and the position field
 * carries the tapped row from a tap to the later send or confirm step.
 */
package com.norvonix.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.ClassShowAdapter;
import com.norvonix.teacher.business.BusinessGetDBData;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.BabyShowListener;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.T;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.ReplyData;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.view.InputMessageView;
import com.norvonix.teacher.view.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 班级空间
 * 
 */
public class ListClassspaceOrStudentShowActivity extends BasicActivity {

	private PullToRefreshListView mListView;
	private ClassShowAdapter mAdapter;
	private ImageView mBtnBack;
	private Button publish;
	/**
	 * This screen's own handler, so each instance gets the replies to its own requests.
	 */
	private EventHandler handler = null;
	/**
	 * Owner id for every album request and database page; starts as the business_id extra, and
	 * initData replaces it with the current class id when type is 7.
	 */
	private Long businessid;
	/**
	 * 7 sends class-space requests, and any other value sends album requests; initData also maps 7
	 * to albumnType 2 and 8 to albumnType 3.
	 */
	private int type;
	/**
	 * Only 3 and 2 choose a header layout; for any other role initLayout is not called from this
	 * screen.
	 */
	private int role;
	private InputMessageView mInputView;
	private String receiver;
	/**
	 * onActivityResult redraws the list only when this code returns with RESULT_OK.
	 */
	private final int request_detail = 5006;
	private RelativeLayout layoutProgress = null;
	/**
	 * Category passed to database paging; it stays 0 until the first feed response reaches
	 * initData.
	 */
	int albumnType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_show);
		// Created before initView, because initView passes it to the first request and to the
		// adapter.
		handler = new EventHandler(this);
		type = getIntent().getIntExtra("type", 0);
		role = getIntent().getIntExtra("role", 0);
		businessid = getIntent().getLongExtra("business_id", 0);
		mInputView = (InputMessageView) findViewById(R.id.inputview_class_show);
		mInputView.setOnSendListener(mOnSendListener);

		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		// The progress layout stays up until the first message of any kind reaches EventHandler,
		// which hides it.
		showObtaining();

		// Empties the shared dynamic container before the first request, so the list starts only
		// from this screen's responses.
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(8);

		initView();
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void initView() {

		if (type == 7) {
			BusinessRequest.getInstance().requestLatestSpace(handler);
			if (role == 3) {
				super.initLayout(false, "班级空间", true, false, "发布活动",
						R.id.img_student, R.drawable.tab_student_pressed);
			} else if (role == 2) {
				super.initLayout(false, "班级空间", true, true, "发布活动",
						R.id.img_class, R.drawable.tab_class_pressed);
			}
		} else {
			// 获取最新的相册
			BusinessRequest.getInstance().requestLatestAlbumn(handler,
					businessid);
			if (role == 3) {
				StudentItem student = UserDataManager.getInstance()
						.getStudentiterm();
				// Title is the current student's name plus a suffix, so UserDataManager must
				// already hold a student item.
				super.initLayout(false, student.student_name + "相册", true,
						true, "传照片", R.id.img_student,
						R.drawable.tab_student_pressed);
			} else if (role == 2) {
				super.initLayout(false, "宝宝相册", true, true, "传照片",
						R.id.img_class, R.drawable.tab_class_pressed);
			}
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ListClassspaceOrStudentShowActivity.this.finish();
			}
		});

		publish = (Button) findViewById(R.id.public_head_in);
		publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens RecordActivity with the same id, type and role; whatever it returns,
				// onActivityResult requests the newest feed again.
				Intent intent = new Intent();
				intent.putExtra("businessid", businessid);
				intent.putExtra("businesstype", type);
				intent.putExtra("role", role);
				intent.setClass(ListClassspaceOrStudentShowActivity.this,
						RecordActivity.class);
				startActivityForResult(intent, 10010);
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.listview_class_show);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);

		mAdapter = new ClassShowAdapter(this, mListener, handler);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Runs from EventHandler after a request-7 or request-8 reply has been parsed. Type 7 switches
	 * businessid to the class id with category 2, and type 8 uses category 3. For other types
	 * albumnType keeps its earlier value. Only when the container holds no album rows does it ask
	 * the database for the next page through the handler. It always redraws the adapter.
	 */
	public void initData() {

		if (type == 7) {

			Long classid = UserDataManager.getInstance().getClassiterm().class_id;
			albumnType = 2;
			businessid = classid;
		} else if (type == 8) {
			albumnType = 3;
		}

		if (UserDataManager.getInstance().getDynamicContainer()
				.getAlbumnDataCount() == 0) {
			BusinessGetDBData.getInstance().getNextPageAlbumn(businessid,
					albumnType, handler);
		}

		mAdapter.notifyDataSetChanged();
	}

	private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {

			// The server reply reaches EventHandler, which ends the refresh animation.
			if (type == 7) {//获取最新班级空间相册
				BusinessRequest.getInstance().requestLatestSpace(handler);
			} else {//获取最新的个人相册
				BusinessRequest.getInstance().requestLatestAlbumn(handler,
						businessid);
			}
		}
	};

	/**
	 * 加载更多
	 */
	private PullToRefreshListView.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Local pages are read first, and items must not be null. An empty page means the
			// database has nothing older, so the older entries are asked for from the server.
			// Otherwise the new rows are drawn straight away.
			List<DynamicItem> items = BusinessGetDBData.getInstance()
					.getNextPageAlbumn(businessid, albumnType, handler);
			if (items.size() == 0) {
				if (type == 7) {// 获取旧班级空间相册

					BusinessRequest.getInstance().requestOldSpace(handler); 
				} else { // 获取旧的个人相册

					BusinessRequest.getInstance().requestOldAlbumn(handler,
							businessid);
				}
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private BabyShowListener mListener = new BabyShowListener() {

		@Override
		public void onGoodClik(int id) {

			// Entries are looked up by id, not by list index.
			DynamicItem data = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(id);
			if (data.islike) {//已点赞
				T.showShort(getBaseContext(), R.string.has_liked);
			} else {
				// Sends a type-1 reply with empty content, then updates the entry at once: a count
				// of 4 shows 5 before the server answers.
				Long dataid = data.message_id;
				Long senderid = UserDataManager.getInstance().getUser().getAccount_id();
				BusinessRequest.getInstance().replyInfo(
						handler,
						10006, dataid,
						1, "", senderid, 0L);
				data.setIslike(true);
				int count = data.getNum_of_like();
				data.setNum_of_like(count + 1);
			}
		}

		@Override
		public void onCommentClick(int position, int id, String name) {// 评论点击

			mInputView.setVisibility(View.VISIBLE);
			Util.showKeyBoard(getBaseContext(), mInputView.getEditTextView());
			ArrayList<DynamicItem> mDataList = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumns();
			// This local shadows the businessid field; the tapped row's message_id becomes the
			// input view's feed id, narrowed to int.
			Long businessid = mDataList.get(position).message_id;

			String text = "";
			// A non-empty name means a reply to a comment and prefixes the input with the review
			// label, the name and a colon; an empty name comments on the entry itself.
			if (!TextUtils.isEmpty(name)) {
				text = getResources().getString(R.string.review) + name + "：";
			}
			mInputView.setIds(businessid.intValue(), id, text);
			// onSend reads this index to attach the new reply to the same row.
			ListClassspaceOrStudentShowActivity.this.position = position;
			receiver = name;
		}

		@Override
		public void onCollectClick(int id) {// 收藏

			DynamicItem data = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(id);
			boolean iscollect = data.isIscollete();
			if (iscollect) {
				T.showShort(getBaseContext(), R.string.has_collect);
			} else {
				position = id;
				Long dataid = data.message_id;
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("show_id", String
						.valueOf(dataid)));
				layoutProgress.setVisibility(View.VISIBLE);

				// Only entries published by someone else are marked collected.
				if (data.publisher_id != UserDataManager.getInstance()
						.getUser().getAccount_id())
					data.setIscollete(true);
			}
		}

		@Override
		public void onMoreClick(int id) {
			
		}

		@Override
		public void onDeleteClick(int id) {
			
			// Saved before the dialog opens, so the confirm step can see which row was chosen.
			position = id;
			DynamicItem data = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(id);
			deleteItem(data);
		}

	};
	/**
	 * Index into the shared album list. Comment, collect and delete taps set it, and onSend and
	 * sureClick read it.
	 */
	int position;

	private DialogInterface.OnClickListener sureClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {

			ArrayList<DynamicItem> mDataList = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumns();
			Long id = mDataList.get(position).message_id;
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
			layoutProgress.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * The confirm button sends a GET to deleteBusiness with business_id and business_type. It then
	 * removes the item from the container and from table_albumn without waiting for the reply, and
	 * redraws. Integer.parseInt throws NumberFormatException for a message_id outside int range.
	 */
	public void deleteItem(final DynamicItem item) {
		new AlertDialog.Builder(this).setMessage("删除该条记录?").setTitle("提示")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								String[] key = { "business_id", "business_type" };
								Object[] value = { item.message_id,
										10006 };
								String params = Util.buildGetParams(2, key,
										value);
								new HttpRequest(handler, Macro.deleteBusiness
										+ params, 10006)
										.getRequest();

								UserDataManager
										.getInstance()
										.getDynamicContainer()
										.delDynamicItem(item.message_id, type);
								DataBaseHelper.getInstance(BbcApplication.context)
										.delete("table_albumn",
												"id",
												Integer.parseInt(String
														.valueOf(item.message_id)));
								mAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After the optional redraw, the newest feed is requested for every returned result,
		// including results with cancel.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == request_detail) {
			mAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);

		if (type == 7) {
			BusinessRequest.getInstance().requestLatestSpace(handler);
		} else {
			BusinessRequest.getInstance().requestLatestAlbumn(handler,
					businessid);
		}
	}

	@Override
	public void onResultOk(JSONObject response, int requestId) {
		
		super.onResultOk(response, requestId);

		// Requests 7 and 8 are the two feed fetches; their success ends the pull animation and
		// redraws.
		if (requestId == 7
				|| requestId == 8) {//获取班级空间，个人相册
			mListView.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		}
	}

	private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {

		@Override
		public void onSend(String msg, int id, int reply_id) {

			ArrayList<DynamicItem> mDataList = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumns();
			// The reply is built locally and inserted at index 0, so it shows first before the
			// server confirms it. The entry's reply count goes up by one.
			DynamicItem feed = mDataList.get(position);
			ArrayList<ReplyData> mReply = feed.getmReplys();
			if (mReply == null) {
				mReply = new ArrayList<ReplyData>();
				feed.setmReplys(mReply);
			}

			ReplyData r = new ReplyData();
			r.setContent(msg);
			r.setSender_name(UserDataManager.getInstance().getUser().name);
			r.setSender_id(UserDataManager.getInstance().getUser()
					.getAccount_id());

			// A reply_id of -1 marks a comment on the entry itself; any other value is a reply to
			// the receiver saved in onCommentClick.
			if (reply_id != -1) {
				r.setReceiver_name(receiver);
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateString = formatter.format(System.currentTimeMillis());
			r.setReply_time(dateString);
			mReply.add(0, r);
			feed.setNum_of_reply(feed.getNum_of_reply() + 1);

			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("feed_id", String.valueOf(id)));
			mList.add(new BasicNameValuePair("content", msg));
			if (reply_id != -1) {
				mList.add(new BasicNameValuePair("parent_id", String
						.valueOf(reply_id)));
			}

			Long accountid = UserDataManager.getInstance().getUser().account_id;
			// Sends a type-2 reply. The id is the feed id that onCommentClick passed to the input
			// view.
			BusinessRequest
					.getInstance()
					.replyInfo(handler, 10006, Long.valueOf(id),
							2, msg, accountid, 0L);
			Util.hideKeyBoard(getBaseContext(), mInputView.getEditTextView());
			mInputView.setVisibility(View.GONE);
		}
	};

	/**
	 * Holds the activity through a WeakReference, so queued replies do not keep a closed screen
	 * alive; once the activity is collected, messages are dropped.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<ListClassspaceOrStudentShowActivity> mActivity;

		public EventHandler(ListClassspaceOrStudentShowActivity activity) {

			mActivity = new WeakReference<ListClassspaceOrStudentShowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			ListClassspaceOrStudentShowActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			int what = msg.what;
			// Every message hides the progress layout, including errors and unknown ids.
			activity.dismissObtaining();

			switch (what) {
			case Macro.NETWORK_ERROR://网络异常
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;

			case Macro.HTTP_JSON_SUCCESS:
				JSONObject root = (JSONObject) msg.obj;
				// For a JSON reply, arg1 carries the request id of the response held in obj.
				if (msg.arg1 == 7) {
					// 7 and 8 parse the two feed kinds into the shared container, then initData
					// pages them in. 1021 only redraws, and 1022 parses one reply before
					// redrawing.
					BusinessParseResponseData.getInstance()
							.parseSpaceJsonObject(root, false);
					activity.initData();
				} else if (msg.arg1 == 8) {
					BusinessParseResponseData.getInstance()
							.parseAlbumnJsonObject(root, false);
					activity.initData();
				} else if(msg.arg1 == 1021){
					activity.mAdapter.notifyDataSetChanged();
				}else if(msg.arg1 == 1022){
					BusinessParseResponseData.getInstance()
							.parseSingleReplyJsonObject(root);
					activity.mAdapter.notifyDataSetChanged();
				}
				break;
			}
			// Both list spinners are stopped after every message, so a failed request never leaves
			// the list stuck in a loading state.
			activity.mListView.onRefreshComplete();
			activity.mListView.onLoadMoreComplete(true);
		}
	}
}
