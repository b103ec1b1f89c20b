/*
 * Binds one feed entry (a DynamicItem) into an inflated item layout: avatar, name, time, title, an
 * image grid built from the entry's content, like and reply counts, and a short preview of
 * replies. The constructor inflates item_babyshow into this view, and init() finds the child views
 * and attaches two shared listeners. Callers tag the view with its list position through
 * setTag(Integer), then call setData for each entry. Clicks forward that position to the
 * BabyShowListener set through setOnShowItemClick, and nothing happens when no listener is set.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.ReplyAdapter;
import com.norvonix.teacher.common.util.BabyShowListener;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.ReplyData;

import java.util.ArrayList;

public class ShowView extends FrameLayout {
	private ImageView good,topreply,delete;
	private TextView countgood,countcomment,replymore;
	public TextView time;
	public TextView authorname;
	public ImageView author;
	public TextView title;
	private LinearLayout layoutgood,layoutcomment,layoutdelete,layoutcollectlayout;
	private RelativeLayout layoutcollect;
	private RigidListView replys;
	public NineGridView images;
	private Context mContext;
	
	/**
	 * Receives every click callback; while null, clicks are ignored.
	 */
	private BabyShowListener mOnShowItemClick;
	/**
	 * Holds the entry's full reply list, not the truncated preview, so reply-row clicks index into
	 * it; null when the entry has no reply list.
	 */
	private ArrayList<ReplyData> mReplyData ;
	/**
	 * Entry position taken from the last Integer tag; stays 0 until setTag receives one.
	 */
	private int position;
	
	public ShowView(Context context) {
		this(context, null);
	}
		
	public ShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this FrameLayout and
		// init's findViewById calls can reach them.
		inflater.inflate(R.layout.item_babyshow, this, true);
		init();
	}
	
	/**
	 * Listener fields are initialized right after the super constructor returns, before init()
	 * runs, so they are non-null when attached here.
	 */
	private void init(){
		time = (TextView) findViewById(R.id.item_babyshow_time);
		delete = (ImageView) findViewById(R.id.item_babyshow_delete);
		good = (ImageView) findViewById(R.id.item_babyshow_good);
		countgood = (TextView) findViewById(R.id.item_babyshow_praise_count);
		countcomment =(TextView) findViewById(R.id.item_babyshow_comment_count);
		layoutgood = (LinearLayout) findViewById(R.id.item_babyshow_layout_praise);
		layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
		layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
		layoutcollectlayout = (LinearLayout) findViewById(R.id.item_babyshow_layout_collect_layout);
		layoutdelete = (LinearLayout) findViewById(R.id.item_babyshow_layoutdelete);
		topreply = (ImageView) findViewById(R.id.item_babyshow_reply_top);
		replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
		replys.setDivider(R.drawable.line_listview); 
		replys.setItemSelector(R.drawable.bg_reply_list_item);
		replymore = (TextView) findViewById(R.id.item_babyshow_reply_more);
		
		delete.setOnClickListener(mOnClickListener);
		layoutgood.setOnClickListener(mOnClickListener);
		layoutcomment.setOnClickListener(mOnClickListener);
		layoutcollect.setOnClickListener(mOnClickListener);
		layoutdelete.setOnClickListener(mOnClickListener);
		replys.setOnItemClickListener(mOnItemClickListener);
		
		authorname = (TextView) findViewById(R.id.item_babyshow_name);
		
		author = (ImageView) findViewById(R.id.item_babyshow_author);
		
		title = (TextView) findViewById(R.id.item_babyshow_title);
		
		images = (NineGridView) findViewById(R.id.item_babyshow_img_grid);
		
	}
	
	public void setData(DynamicItem data){
		// The default head is set first so a recycled view never keeps the previous entry's
		// avatar; it is replaced only when the entry already carries a bitmap.
		author.setTag(data.head_url);
		author.setImageResource(R.drawable.default_head);
		if(author.getTag() != null && author.getTag().equals(data.head_url) && data.bitmap != null){
			
			author.setImageBitmap(data.bitmap);
		
		}
		authorname.setText(data.publisher_name);
		time.setText(Util.getRightDisplayTime(data.publish_time));
		title.setText(data.title);
		
		// Content "a.jpg,b.jpg" yields two paths; empty content leaves the list empty, and passing
		// it still clears the grid's old images.
		ArrayList<String> paths=new ArrayList<String>();
		
		// content holds the picture urls separated by commas
		if(!TextUtils.isEmpty(data.content)){
			String[] urls = data.content.split(",");
			if(urls.length>0){
				for(int i=0;i<urls.length;i++){
					paths.add(urls[i]);
				}
			}
			images.setAdapter(paths);
		}else{
			images.setAdapter(paths);
		}
		images.setNeedDownload(true);
		
		countgood.setText("("+data.getNum_of_like()+")");
		int replycount = data.getNum_of_reply();
		countcomment.setText("("+replycount+")");
		if(data.getmReplys() != null){
			mReplyData = data.getmReplys();
			ArrayList<ReplyData> reps;
			// With REPLY_MAX_SIZE 3 and 5 replies, the preview adapter gets replies 0 to 2 while
			// mReplyData keeps all 5.
			if(mReplyData.size()>Constants.REPLY_MAX_SIZE){
				reps = new ArrayList<ReplyData>();
				for(int i=0;i<Constants.REPLY_MAX_SIZE;i++){
					reps.add(mReplyData.get(i));
				}
				
			}else{
				reps = mReplyData;
			}
			
			replys.setAdapter(new ReplyAdapter(mContext, reps));
		}else{
			// Clears rows left over from a previously bound entry.
			replys.removeAllViews();
			mReplyData = null;
		}
		
		if(replycount>0){
			topreply.setVisibility(View.VISIBLE);
		}else{
			topreply.setVisibility(View.GONE);
		}
		
		// Uses the server's reply count, not the loaded list's size: with a maximum of 3, a count
		// of 4 shows the link even if only 3 replies were loaded.
		if(replycount>Constants.REPLY_MAX_SIZE){
			replymore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			replymore.setVisibility(View.VISIBLE);
			replymore.setOnClickListener(mOnClickListener);
		}else{
			replymore.setVisibility(View.GONE);
		}
		
		if(data.isIslike()){
			good.setImageResource(R.drawable.icon_praised);
		}else{
			good.setImageResource(R.drawable.icon_praise);
		}
		// The delete control appears only when the entry's publisher is the logged-in user.
		if(data.publisher_id == UserDataManager.getInstance().getUser().account_id){
			layoutdelete.setVisibility(View.VISIBLE);
		}else{
			layoutdelete.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setTag(Object tag) {
		// Only Integer tags update position; other tags are stored without changing it.
		if(tag instanceof Integer){
			position = (Integer) tag;
		}
		super.setTag(tag);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_babyshow_layout_praise:
				if(mOnShowItemClick!=null){
					mOnShowItemClick.onGoodClik(position);
				}
				break;
			case R.id.item_babyshow_layout_comment:
				if(mOnShowItemClick!=null){
					// Passes -1 and an empty name, unlike a reply-row click, which passes that
					// reply's business id and sender name.
					mOnShowItemClick.onCommentClick(position, -1, "");
				}
				break;
			case R.id.item_babyshow_layout_collect:
				if(mOnShowItemClick!=null){
					mOnShowItemClick.onCollectClick(position);
				}
				break;
			case R.id.item_babyshow_layoutdelete:
				if(mOnShowItemClick!=null){
					mOnShowItemClick.onDeleteClick(position);
				}
				break;
			case R.id.item_babyshow_reply_more:
				if(mOnShowItemClick!=null){
					mOnShowItemClick.onMoreClick(position);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {

		@Override
		public void onItemClick(View view, ListAdapter adapter, int position) {
			if(mOnShowItemClick!=null){
				mOnShowItemClick.onCommentClick(ShowView.this.position, 
						mReplyData.get(position).getBusiness_id().intValue(), 
						mReplyData.get(position).getSender_name());
			}
			
		}
	};
	
	public void setOnShowItemClick(BabyShowListener onShowItemClick){
		mOnShowItemClick = onShowItemClick;
	}

}
