/*
 * One reply or like on a post, holding sender, receiver, text, time and the ids tying it to a
 * reply and a post. Receiver fields can only be set, while sender, content, type, time and ids can
 * also be read back. Id getters box primitives, so they return 0 rather than null when unset.
 */
package com.norvonix.teacher.model;

/**
 * 动态的一条回复或点赞（reply_type 1 为点赞）。
 * The ids are primitives with Long getters: callers call compareTo/intValue on them, and a reply
 * built on the phone (no reply_id, no business_id) must give 0 there, not null.
 */
public class ReplyData {

	/**
	 * Receiver name, picture and id have setters only; nothing here reads them back.
	 */
	private long receiver_id;
	private String receiver_name;
	private String receiver_picture_url;
	private long sender_id;
	private String sender_name;
	private String sender_picture_url;
	private int reply_type;
	private String content;
	private String reply_time;
	private long reply_id;
	private long business_id;
	private int business_type;

	public void setReceiver_id(long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public void setReceiver_picture_url(String receiver_picture_url) {
		this.receiver_picture_url = receiver_picture_url;
	}

	/**
	 * Boxed from the primitive, so a caller may unbox or compare it without a null check.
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

	public void setSender_picture_url(String sender_picture_url) {
		this.sender_picture_url = sender_picture_url;
	}

	/**
	 * 1 marks a like; other values are not interpreted here.
	 */
	public int getReply_type() {
		return reply_type;
	}

	public void setReply_type(int reply_type) {
		this.reply_type = reply_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	/**
	 * 0 for a reply that was never given an id, such as one built locally before the server
	 * answers.
	 */
	public Long getReply_id() {
		return reply_id;
	}

	public void setReply_id(long reply_id) {
		this.reply_id = reply_id;
	}

	/**
	 * Likewise 0 when unset, so callers calling intValue on it do not throw.
	 */
	public Long getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(long business_id) {
		this.business_id = business_id;
	}

	public int getBusiness_type() {
		return business_type;
	}

	public void setBusiness_type(int business_type) {
		this.business_type = business_type;
	}
}
