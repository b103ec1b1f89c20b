/*
 * One chat message with sender, receiver, state and an unread counter, with a natural order of
 * send_time then business_id.
 */
package com.norvonix.teacher.model;

/**
 * 一条聊天消息（服务器或本地数据库）。
 * Sorted oldest first by send_time ('yyyy-MM-dd HH:mm:ss' sorts as text), then business_id, so a
 * chat reads top to bottom. number counts unread messages of one sender and starts at 1.
 */
public class RealtimeMessgeBean implements Comparable<RealtimeMessgeBean> {

	private long business_id;
	private String content;
	private String send_time;
	private long sender_id;
	private String sender_name;
	private String sender_url;
	private long receiver_id;
	private int state;
	private int number = 1;

	public long getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(long business_id) {
		this.business_id = business_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	/**
	 * Returns a Long boxed from the primitive, so it is never null; it is 0 when never set.
	 */
	public Long getSender_id() {
		return sender_id;
	}

	public void setSender_id(long sender_id) {
		this.sender_id = sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSender_url() {
		return sender_url;
	}

	public void setSender_url(String sender_url) {
		this.sender_url = sender_url;
	}

	public long getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	public int compareTo(RealtimeMessgeBean another) {
		// A null time counts as empty text and so sorts before every message that has a time.
		String mine = send_time == null ? "" : send_time;
		String other = another.send_time == null ? "" : another.send_time;
		// Text comparison works only because all times share one fixed-width layout. For example,
		// hour "09" sorts before "10" because '0' is less than '1' at the first differing
		// character.
		int result = mine.compareTo(other);
		if (result != 0) {
			return result;
		}
		// Equal times fall back to the smaller business_id first. Equal ids give 0, so a sorted
		// set keeps only one of two copies of the same message.
		if (business_id == another.business_id) {
			return 0;
		}
		return business_id < another.business_id ? -1 : 1;
	}
}
