/*
 * Horizontal input bar whose send button passes the trimmed text with the current item and reply
 * ids to a listener, then clears the box.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvonix.teacher.R;

/**
 * Comment input bar (layout input_view): an edit box and a send button. setIds names the item
 * and the reply being answered; a tap on send hands the text and both ids to the OnSendListener.
 */
public class InputMessageView extends LinearLayout {
	private EditText mEdit;
	/**
	 * 0 until setIds is called.
	 */
	private int mId;
	/** -1 for a comment on the item itself. */
	private int mReplyId = -1;
	private OnSendListener mOnSendListener;

	public InputMessageView(Context context) {
		this(context, null);
	}

	public InputMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.input_view, this, true);
		mEdit = (EditText) findViewById(R.id.input_edit);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole trimmed text is sent, including any prefix set by setIds; with prefix
				// "回复A：" and typed "hi", msg is "回复A：hi".
				String msg = mEdit.getText().toString().trim();
				// Empty or whitespace-only input is ignored and the box is left as it is.
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				if (mOnSendListener != null) {
					mOnSendListener.onSend(msg, mId, mReplyId);
				}
				// The box is cleared even without a listener. The ids stay as they were, so the
				// next send answers the same reply until setIds changes it.
				mEdit.setText("");
			}
		});
	}

	public EditText getEditTextView() {
		return mEdit;
	}

	/**
	 * @param id the item being commented on
	 * @param replyId the reply being answered, or -1
	 * @param prefix start text of the box, e.g. "回复张三：", or ""
	 */
	public void setIds(int id, int replyId, String prefix) {
		mId = id;
		mReplyId = replyId;
		mEdit.setText(prefix);
		// The caret goes after the prefix. prefix must not be null, since its length is read.
		mEdit.setSelection(prefix.length());
	}

	public void setOnSendListener(OnSendListener l) {
		mOnSendListener = l;
	}

	public interface OnSendListener {
		public void onSend(String msg, int id, int reply_id);
	}
}
