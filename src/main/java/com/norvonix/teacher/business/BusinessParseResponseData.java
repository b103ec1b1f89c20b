/*
 * Turns JSON replies from the server into the app's model objects and pushes them into shared
 * state: the UserDataManager singleton, values persisted through ShareUtil, and database helper
 * classes. Every parser first needs a non-null root whose "code" reads 0, then reads "target" as
 * an object or an array. The feed parsers build one DynamicItem per entry and cache it in the
 * dynamic container under a numeric key. Notices, cook, course, space, album and homework entries
 * are also written through saveToDB. A private trans* helper then builds one summary DynamicItem,
 * which goes into the dynamic manager's map under the same key (3, 5 to 11, 1006, 1017 or 1020).
 * Several methods call UserDataManager.getInstance().getUser() and use its result, so a current
 * user has to be set before they run.
 */
package com.norvonix.teacher.business;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.AbsenceBase;
import com.norvonix.teacher.database.AlbumnBase;
import com.norvonix.teacher.database.CookCourseBase;
import com.norvonix.teacher.database.HomeWorkBase;
import com.norvonix.teacher.database.InoutBase;
import com.norvonix.teacher.database.MessageBase;
import com.norvonix.teacher.database.NoticeBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.AbsenceItem;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.InoutItem;
import com.norvonix.teacher.model.RealtimeMessgeBean;
import com.norvonix.teacher.model.ReplyData;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.ShareInfoItem;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.TeacherItem;
import com.norvonix.teacher.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用来解析各种HTTP返回的服务器数据
 */
public class BusinessParseResponseData {

	// 下面是为单件提供的内容
	private static BusinessParseResponseData sSingleton = null;

	/**
	 * Creates the shared instance on first use. The method is synchronized, so two threads making
	 * the first call can't both create one. The class has no state besides this reference, so the
	 * instance only gives access to the methods.
	 */
	public static synchronized BusinessParseResponseData getInstance() {
		if (sSingleton == null) {
			sSingleton = new BusinessParseResponseData();
		}
		return sSingleton;
	}

	/**
	 * 解析服务器返回的学校信息json
	 * 
	 * @param root
	 */
	public void parseSchoolJsonObject(JSONObject root) {
		if (root != null) {
			// With a default of 1, a reply that has no "code" counts as a failure, and nothing is
			// set or saved.
			int ret = root.optInt("code", 1);
			if (ret == 0) {
				School school = new School();
				JSONObject targetObject = root.optJSONObject("target");

				school.school_id = targetObject.optInt("school_id");
				school.school_name = targetObject.optString("school_name");
				school.school_desc = targetObject.optString("school_desc");
				school.logo_url = targetObject.optString("school_logo");
				JSONArray picArray = targetObject.optJSONArray("picture_urls");
				int length = picArray.length();
				String[] urls = new String[length];
				// An element that getString can't read leaves its slot null, so the array keeps
				// the JSON array's length and the URLs keep their positions.
				for (int i = 0; i < length; i++) {
					try {
						urls[i] = picArray.getString(i);
					} catch (JSONException e) {
					}
				}
				school.pictures = urls;
				// The in-memory copy is set before the save under the key "school". If saving
				// throws IOException, the exception is swallowed and only the cached School
				// remains.
				UserDataManager.getInstance().setSchool(school);
				try {
					ShareUtil.getInstance().saveObject("school", school);
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * int parseTeacherlistJsonObject 解析教师列表
	 * 
	 * @param root
	 * @param newTeachers
	 * @return
	 */
	public int parseTeacherlistJsonObject(JSONObject root, List<TeacherItem> newTeachers) {
		// Returns -1 for a null root or a missing "target" array, -2 when the code isn't 0, and 0
		// otherwise. Parsed teachers are appended to the caller's list, which is never cleared
		// here, so a caller that reuses a list keeps its old entries.
		if (root == null)
			return -1;

		int ret = root.optInt("code", 1);
		if (0 != ret)
			return -2;
		JSONArray targetObject = root.optJSONArray("target");
		if (null == targetObject)
			return -1;
		int classListLen = targetObject.length();
		for (int i = 0; i < classListLen; i++) {
			// A non-object element in the array gives null and is skipped without affecting the
			// rest.
			JSONObject teacherObject = targetObject.optJSONObject(i);

			if (null == teacherObject)
				continue;
			TeacherItem teacherTerm = new TeacherItem();

			teacherTerm.class_id = teacherObject.optLong("class_id");
			teacherTerm.teacher_name = teacherObject.optString("account_name");
			String url = teacherObject.optString("picture_url");
			if (url != null && !url.equals("") && !url.startsWith("http://")) {
				url = Macro.getPictureUrl() + url;
			}
			teacherTerm.picture_url = url;
			// An image request is started only for a non-empty URL. It runs before teacher_id,
			// picture_id and the other fields below are filled in.
			if ((teacherTerm.picture_url != null) && !teacherTerm.picture_url.equals("")) {
				teacherTerm.notifyObtainImage();
			}
			teacherTerm.teacher_id = teacherObject.optLong("account_id");
			teacherTerm.picture_id = teacherObject.optLong("picture_id");
			teacherTerm.telephone = teacherObject.optString("account_no");

			teacherTerm.position = teacherObject.optString("position");
			// 去掉自己
			if (0 == teacherTerm.teacher_id
					.compareTo(Long.valueOf(UserDataManager.getInstance().getUser().getAccount_id())))
				continue;
			// Only entries whose account_id differs from the current user's account id reach this
			// line. The user's id is boxed so that compareTo can compare two Long values. The
			// current user has to be set, because getUser() is called once for each entry.
			newTeachers.add(teacherTerm);
		}
		// Returns 0 even when every entry was skipped, so a caller can tell an empty result only
		// by the list size.
		return 0;
	}

	/**
	 * int parseGuardianlistJsonObject 解析家长列表
	 * 
	 * @param root
	 * @param newTeachers
	 * @return
	 */
	public int parseGuardianlistJsonObject(JSONObject root, List<TeacherItem> newTeachers) {
		// Uses the same return codes as parseTeacherlistJsonObject. Each student's "parents" array
		// is flattened into TeacherItems, so a student with two parents adds two items. Unlike the
		// teacher list, the current user is not filtered out.
		if (root == null)
			return -1;

		int ret = root.optInt("code", 1);
		if (0 != ret)
			return -2;
		JSONArray targetObject = root.optJSONArray("target");
		if (null == targetObject)
			return -1;
		int classListLen = targetObject.length();
		for (int i = 0; i < classListLen; i++) {
			JSONObject studentObject = targetObject.optJSONObject(i);

			if (null == studentObject)
				continue;

			String studentName = studentObject.optString("student_name");

			JSONArray parentarray = studentObject.optJSONArray("parents");

			// The parents array is read directly for each student object that is present, so each
			// student entry needs a "parents" array.
			for (int ii = 0; ii < parentarray.length(); ii++) {
				JSONObject newObject = parentarray.optJSONObject(ii);

				TeacherItem teacherTerm = new TeacherItem();

				teacherTerm.class_id = newObject.optLong("class_id");
				teacherTerm.teacher_name = newObject.optString("account_name");
				String url = newObject.optString("picture_url");
				if (url != null && !url.equals("") && !url.startsWith("http://")) {
					url = Macro.getPictureUrl() + url;
				}
				teacherTerm.picture_url = url;
				if ((teacherTerm.picture_url != null) && !teacherTerm.picture_url.equals("")) {
					teacherTerm.notifyObtainImage();
				}
				teacherTerm.teacher_id = newObject.optLong("account_id");
				teacherTerm.picture_id = newObject.optLong("picture_id");
				teacherTerm.telephone = newObject.optString("account_no");

				// The position joins the student's name and the relation with no separator. For
				// example, student_name "A" and relation "B" give "AB".
				teacherTerm.position = studentName + newObject.optString("relation");
				newTeachers.add(teacherTerm);
			}

		}
		return 0;
	}

	/**
	 * 解析服务器返回的单个学生信息json
	 * 
	 * @param root
	 */
	public void parseSingleStudentJsonObject(JSONObject root) {
		// On success the student is always set in UserDataManager. Only when the app role is 3 is
		// the saved "userinfo" loaded, its default target pointed at this student, and both
		// objects saved. Any exception in that block is swallowed, so the user info can be saved
		// even when the student save that follows it fails.
		if (root != null) {
			int ret = root.optInt("code", 1);
			if (ret == 0) {

				StudentItem studentTerm = new StudentItem();
				JSONObject targetObject = root.optJSONObject("target");

				studentTerm.student_id = targetObject.optLong("student_id");
				studentTerm.student_name = targetObject.optString("student_name");
				studentTerm.sex = targetObject.optInt("sex");
				studentTerm.birthday = targetObject.optString("birthday");
				studentTerm.picture_id = targetObject.optLong("picture_id");
				// Unlike the teacher and in/out student lists, this picture URL is used without
				// the picture-server prefix.
				studentTerm.picture_url = targetObject.optString("picture_url");
				if ((studentTerm.picture_url != null) && !studentTerm.picture_url.equals("")) {
					studentTerm.notifyObtainImage();
				}
				studentTerm.class_id = targetObject.optLong("class_id");
				studentTerm.class_name = targetObject.optString("class_name");
				studentTerm.school_id = targetObject.optLong("school_id");
				studentTerm.school_name = targetObject.optString("school_name");
				studentTerm.first_parent_id = targetObject.optLong("first_account_id");
				studentTerm.first_parent_name = targetObject.optString("first_account_name");
				UserDataManager.getInstance().setStudentiterm(studentTerm);
				try {
						if (Macro.getCurrentAppRole() == 3){
							User user = (User) ShareUtil.getInstance().getObject("userinfo");
							user.default_target_id = studentTerm.student_id;
							ShareUtil.getInstance().saveObject("userinfo", user);
							ShareUtil.getInstance().saveObject("student", studentTerm);
						}
					
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * 解析服务器返回的学生信息json
	 * 
	 * @param root
	 */
	public List<StudentItem> parseMultiStudentJsonObject(JSONObject root) {
		// Always returns a new list. It is empty when root is null, the code isn't 0 or "target"
		// is missing. Here optInt("code") defaults to 0, so a reply without a code counts as
		// success.
		List<StudentItem> students = new ArrayList<StudentItem>();

		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {

				JSONArray studentObject = root.optJSONArray("target");
				if (studentObject != null) {
					int studentlen = studentObject.length();
					for (int i = 0; i < studentlen; i++) {
						JSONObject student = studentObject.optJSONObject(i);
						// Null elements are skipped, so the result can be shorter than the JSON
						// array.
						if (null != student) {
							StudentItem studentTerm = new StudentItem();
							studentTerm.student_id = student.optLong("student_id");
							studentTerm.student_name = student.optString("student_name");
							studentTerm.sex = student.optInt("sex");
							studentTerm.birthday = student.optString("birthday");
							studentTerm.picture_id = student.optLong("picture_id");
							studentTerm.picture_url = student.optString("picture_url");
							if ((studentTerm.picture_url != null) && !studentTerm.picture_url.equals("")) {
								studentTerm.notifyObtainImage();
							}
							studentTerm.class_id = student.optLong("class_id");
							studentTerm.class_name = student.optString("class_name");
							studentTerm.school_id = student.optLong("school_id");
							studentTerm.school_name = student.optString("school_name");
							studentTerm.first_parent_id = student.optLong("first_account_id");
							studentTerm.first_parent_name = student
									.optString("first_account_name");
							students.add(studentTerm);
						}
					}
				}

			}
		}
		return students;
	}

	/**
	 * 解析服务器返回的班级信息json
	 * 
	 * @param root
	 */
	public void parseClassInfosJsonObject(JSONObject root) {
		// On success the class is set in memory and saved under "class". Only for app role 2 is
		// the saved "userinfo" updated so that its default target is this class_id. An exception
		// from either save is swallowed after the in-memory update.
		if (root != null) {
			int ret = root.optInt("code", 1);
			if (ret == 0) {
				JSONObject targetObject = root.optJSONObject("target");
				ClassItem classIdItem = new ClassItem();

				classIdItem.class_id = targetObject.optLong("class_id");
				classIdItem.class_name = targetObject.optString("class_name");
				classIdItem.class_type = targetObject.optInt("class_type");
				classIdItem.class_state = targetObject.optInt("class_state");
				// school_id is read as a string here, while the student parsers read it as a long.
				classIdItem.school_id = targetObject.optString("school_id");
				UserDataManager.getInstance().setClassiterm(classIdItem);
				try {
					ShareUtil.getInstance().saveObject("class", classIdItem);
						if (Macro.getCurrentAppRole() == 2) {
							User user = (User) ShareUtil.getInstance().getObject("userinfo");
							user.default_target_id = classIdItem.class_id;
							ShareUtil.getInstance().saveObject("userinfo", user);
						}
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * ArrayList<ClassItem> 解析服务器返回的班级信息json
	 * 
	 * @param root
	 */
	public List<ClassItem> parseMulityClassInfosJsonObject(JSONObject root) {
		// Same checks and result as parseMultiStudentJsonObject. The code defaults to 0, and each
		// non-null array element adds one ClassItem.
		List<ClassItem> classes = new ArrayList<ClassItem>();

		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray classListObject = root.optJSONArray("target");
				if (null != classListObject) {
					int classlistlen = classListObject.length();
					for (int i = 0; i < classlistlen; i++) {
						JSONObject classobject = classListObject.optJSONObject(i);
						if (null != classobject) {
							ClassItem singleclass = new ClassItem();

							singleclass.class_id = classobject.optLong("class_id");
							singleclass.class_name = classobject.optString("class_name");
							singleclass.class_type = classobject.optInt("class_type");
							singleclass.class_state = classobject.optInt("class_state");
							singleclass.school_id = classobject.optString("school_id");
							classes.add(singleclass);
						}
					}
				}
			}
		}
		return classes;
	}

	/**
	 * 解析发布通知
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parseNoticeJsonObject(JSONObject root, boolean isNew) {
		// Each notice is saved, cached under key 3 and counted as one item. Only the element at
		// index 0 produces the summary, and its number is the length of the whole array, including
		// null elements. isNew only selects the summary's state.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int length = targetObject.length();

					for (int i = 0; i < length; i++) {
						JSONObject temp = targetObject.optJSONObject(i);
						if (temp != null) {
							DynamicItem picOut = new DynamicItem();
							picOut.picid = R.drawable.class_announce;
							picOut.title = temp.optString("title");
							picOut.business_type = temp.optInt("type");
							picOut.content = temp.optString("content");
							picOut.publisher_id = temp.optLong("account_id");
							picOut.publisher_name = temp.optString("account_name");
							picOut.head_url = temp.optString("account_url");
							picOut.publish_time = temp.optString("publish_time");
							picOut.message_id = temp.optLong("business_id");
							picOut.type = 3; // 用于在ADAPTER中判断是哪个类型的
							picOut.number = 1;
							// saveToDB stores key 3 through NoticeBase. The item is saved before
							// it is cached.
							saveToDB(picOut, 3);
							UserDataManager.getInstance().getDynamicContainer()
									.addDynamicItem(picOut, 3);

							// This check sits inside the null test, so if element 0 isn't an
							// object, no summary is added for the whole reply. Album, space, cook,
							// course and homework use the last element instead.
							if (i == 0) {

								DynamicItem dataitem = transNoticeDynamic(picOut, isNew, length);
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(3, dataitem);

							}

						}
					}
				}
			}
		}
	}

	/**
	 * State 0 marks a new summary and 1 an old one. The title is shortened for contentAlias: a
	 * title under 15 characters is kept whole, and a 20-character title becomes its first 15
	 * characters plus "..", 17 characters in all.
	 */
	private DynamicItem transNoticeDynamic(DynamicItem picOut, boolean isNew, int length) {
		DynamicItem dataitem = new DynamicItem();

		if (isNew) {
			dataitem.state = 0;
		} else {
			dataitem.state = 1;
		}
		if (picOut.title.length() < 15) {
			dataitem.contentAlias = picOut.title;
		} else {
			dataitem.contentAlias = picOut.title.substring(0, 15) + "..";
		}

		// Only business types 0 to 3 get a label. Any other value leaves the summary's title as
		// DynamicItem set it.
		switch (picOut.business_type) {
		case 0:
			dataitem.title = "系统通知";
			break;
		case 1:
			dataitem.title = "全校通知";
			break;
		case 2:
			dataitem.title = "班级通知";
			break;
		case 3:
			dataitem.title = "教职工通知";
			break;
		default:
			break;
		}

		dataitem.picid = R.drawable.class_announce;
		dataitem.type = 3;
		// number carries the array length passed in by the caller, for example 4 when the reply
		// held four notices.
		dataitem.number = length;
		dataitem.publish_time = picOut.publish_time;
		return dataitem;
	}

	/**
	 * 解析班级相册
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parseAlbumnJsonObject(JSONObject root, boolean isNew) {
		// Album entries are cached under key 8 with their picture URLs, like and reply counts, and
		// replies. Only the last element produces the summary, and its number is the array length.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int length = targetObject.length();
					for (int i = 0; i < length; i++) {
						JSONObject temp = targetObject.optJSONObject(i);
						if (temp != null) {
							DynamicItem pic = new DynamicItem();
							pic.picid = R.drawable.class_photo;
							pic.title = temp.optString("title");
							pic.publisher_id = temp.optLong("account_id");
							pic.type = 8;
							pic.message_id = temp.optLong("business_id");
							pic.publish_time = temp.optString("publish_time");

							JSONArray classarrayurls = temp.optJSONArray("picture_urls");

							String classpicURLS = new String();
							// The URLs are joined with a comma after each one. For example,
							// ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg,", and an empty array gives
							// "". The "picture_urls" array is read without a null check.
							for (int ii = 0; ii < classarrayurls.length(); ii++) {
								try {
									classpicURLS += classarrayurls.getString(ii) + ",";
								} catch (JSONException e) {
								}
							}
							pic.content = classpicURLS;
							pic.referenceid = temp.optLong("reference_id");
							pic.business_type = temp.optInt("type");
							pic.publisher_name = temp.optString("account_name");
							pic.number = 1;
							pic.head_url = temp.optString("account_url");

							// At this call the item has not yet received num_of_like,
							// num_of_reply, islike or its reply list, because the reply loop below
							// sets them.
							saveToDB(pic, 8);

							if (pic.head_url != null && !pic.head_url.equals("")) {
								pic.notifyObtainImage();
							}

							JSONArray replayjarray = temp.optJSONArray("replies");

							ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
							// Counts are set only when the array has entries; otherwise they keep
							// DynamicItem's starting values. Likes are counted but never kept in
							// mReply. For example, [like by another user, comment, like by the
							// current user] gives num_of_like 2, num_of_reply 1, islike true, and
							// one stored reply.
							if (replayjarray != null && replayjarray.length() > 0) {
								int numberlike = 0;
								int numberreply = 0;
								for (int j = 0; j < replayjarray.length(); j++) {
									try {
										// A reply element that isn't an object throws
										// JSONException. The catch below skips just that element,
										// so it isn't counted.
										JSONObject obj = replayjarray.getJSONObject(j);
										ReplyData replyData = new ReplyData();
										replyData.setReceiver_id(obj.optLong("receiver_id"));
										replyData.setReceiver_name(obj.optString("receiver_name"));

										replyData.setReceiver_picture_url(
												obj.optString("receiver_picture_url"));
										replyData.setSender_id(obj.optLong("sender_id"));
										replyData.setSender_name(obj.optString("sender_name"));
										replyData.setSender_picture_url(
												obj.optString("sender_picture_url"));
										replyData.setReply_type(obj.optInt("reply_type"));
										replyData.setContent(obj.optString("content"));
										replyData.setReply_time(obj.optString("reply_time"));

										replyData.setReply_id(obj.optLong("reply_id"));

										replyData.setBusiness_id(obj.optLong("business_id"));
										replyData.setBusiness_type(obj.optInt("business_type"));

										// 类型1为点赞，其余为回复
										if (replyData.getReply_type() == 1) {
											numberlike += 1;
											if (replyData.getSender_id().compareTo(
													UserDataManager.getInstance().getUser().getAccount_id()) == 0) {
												pic.islike = true;
											}
										} else {
											numberreply += 1;
											mReply.add(replyData);
										}

									} catch (JSONException e) {
									}
								}
								pic.num_of_like = numberlike;
								pic.num_of_reply = numberreply;

							}
							// Always called, so an album item from this path carries a list, which
							// may be empty.
							pic.setmReplys(mReply);
							UserDataManager.getInstance().getDynamicContainer().addDynamicItem(pic,
									8);

							// This sits inside the null test, so if the last element is null, no
							// summary is added even though the earlier items were cached.
							if (i + 1 == length) {

								DynamicItem dataitem = transAlbumnDynamic(pic, isNew, length);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(8, dataitem);

							}

						}
					}
				}
			}
		}
	}

	/**
	 * number is first set to 1 and then replaced by length below, so the summary reports the count
	 * passed in. contentAlias follows the same 15-character cut as notices.
	 */
	private DynamicItem transAlbumnDynamic(DynamicItem pic, boolean isNew, int length) {
		DynamicItem dataitem = new DynamicItem();

		if (isNew) {
			dataitem.state = 0;
		} else {
			dataitem.state = 1;
		}
		dataitem.number = 1;

		dataitem.type = 8;

		dataitem.picid = R.drawable.class_photo;
		dataitem.title = "宝宝相册";

		if (pic.title.length() < 15) {
			dataitem.contentAlias = pic.title;
		} else {
			dataitem.contentAlias = pic.title.substring(0, 15) + "..";
		}
		dataitem.number = length;
		dataitem.publish_time = pic.publish_time;

		return dataitem;
	}

	/**
	 * 解析班级空间
	 * 
	 * @param root
	 * @param isNew
	 */

	public void parseSpaceJsonObject(JSONObject root, boolean isNew) {
		// Works like the album parser with key 7 and the space drawable. The only difference in
		// order is that the publisher's head image is requested before the item is saved.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int length = targetObject.length();

					for (int i = 0; i < length; i++) {
						JSONObject temp = targetObject.optJSONObject(i);

						if (temp != null) {
							DynamicItem picOut = new DynamicItem();
							picOut.picid = R.drawable.class_space;
							picOut.message_id = temp.optLong("business_id");
							picOut.title = temp.optString("title");

							picOut.business_type = temp.optInt("type");
							picOut.referenceid = temp.optLong("reference_id");
							picOut.publisher_id = temp.optLong("account_id");
							picOut.publisher_name = temp.optString("account_name");
							picOut.head_url = temp.optString("account_url");

							if (picOut.head_url != null && !picOut.head_url.equals("")) {
								picOut.notifyObtainImage();
							}

							picOut.type = 7;
							picOut.publish_time = temp.optString("publish_time");
							// The same comma-joined form as albums: each URL is followed by ",".
							// The array is read without a null check.
							JSONArray arrayurls = temp.optJSONArray("picture_urls");

							String picURLS = new String();
							for (int ii = 0; ii < arrayurls.length(); ii++) {
								try {
									picURLS += arrayurls.getString(ii) + ",";
								} catch (JSONException e) {
								}
							}

							picOut.content = picURLS;
							picOut.number = 1;

							// Key 7 is stored through AlbumnBase, the same helper as albums. The
							// reply counts below are filled in only after this call.
							saveToDB(picOut, 7);

							JSONArray replayjarray = temp.optJSONArray("replies");
							ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
							if (replayjarray != null && replayjarray.length() > 0) {
								int numberlike = 0;
								int numberreply = 0;
								for (int j = 0; j < replayjarray.length(); j++) {
									try {
										JSONObject obj = replayjarray.getJSONObject(j);
										ReplyData replyData = new ReplyData();
										replyData.setReceiver_id(obj.optLong("receiver_id"));
										replyData.setReceiver_name(obj.optString("receiver_name"));

										replyData.setReceiver_picture_url(
												obj.optString("receiver_picture_url"));
										replyData.setSender_id(obj.optLong("sender_id"));
										replyData.setSender_name(obj.optString("sender_name"));
										replyData.setSender_picture_url(
												obj.optString("sender_picture_url"));
										replyData.setReply_type(obj.optInt("reply_type"));
										replyData.setContent(obj.optString("content"));
										replyData.setReply_time(obj.optString("reply_time"));

										replyData.setReply_id(obj.optLong("reply_id"));
										replyData.setBusiness_id(obj.optLong("business_id"));
										replyData.setBusiness_type(obj.optInt("business_type"));

										// Reply type 1 counts as a like. It sets islike when the
										// sender is the current user, and it isn't added to the
										// reply list.
										if (replyData.getReply_type() == 1) {
											numberlike += 1;
											if (replyData.getSender_id().compareTo(
													UserDataManager.getInstance().getUser().getAccount_id()) == 0) {
												picOut.islike = true;
											}
										} else {
											numberreply += 1;
											mReply.add(replyData);
										}

									} catch (JSONException e) {
									}

								}
								picOut.num_of_like = numberlike;
								picOut.num_of_reply = numberreply;

							}
							picOut.setmReplys(mReply);

							UserDataManager.getInstance().getDynamicContainer().addDynamicItem(picOut,
									7);

							// Only the last array element, when it is non-null, produces the
							// summary. Its number is the full array length.
							if (i + 1 == length) {
								DynamicItem dataitem = transSpaceDynamic(picOut, isNew, length);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(7, dataitem);

							}

						}
					}
				}
			}
		}
	}

	/**
	 * Builds a key 7 summary: the state comes from isNew, the title is a fixed label, the alias is
	 * the shortened title, and the time is the last entry's.
	 */
	private DynamicItem transSpaceDynamic(DynamicItem picout, boolean isNew, int length) {
		DynamicItem item = new DynamicItem();
		if (isNew) {
			item.state = 0;
		} else {
			item.state = 1;
		}

		item.picid = R.drawable.class_space;
		if (picout.title.length() < 15) {
			item.contentAlias = picout.title;
		} else {
			item.contentAlias = picout.title.substring(0, 15) + "..";
		}
		item.title = "班级空间";
		item.number = length;
		item.type = 7;
		item.publish_time = picout.publish_time;
		return item;
	}

	/**
	 * 解析班级膳食
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parseCookJsonObject(JSONObject root, boolean isNew) {
		// Each recipe is saved and cached under key 6 with its begin and end dates. The last
		// element produces the summary, and its number is the array length.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int len = targetObject.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = targetObject.optJSONObject(i);
						if (temp != null) {
							DynamicItem cook = new DynamicItem();
							cook.picid = R.drawable.class_cook;
							cook.message_id = temp.optLong("business_id");

							cook.content = temp.optString("content");
							cook.title = temp.optString("title");
							cook.publish_time = temp.optString("publish_time");
							cook.publisher_id = temp.optLong("account_id");
							cook.publisher_name = temp.optString("account_name");
							cook.head_url = temp.optString("account_url");

							// business_type and type are both fixed to 6. The server's "type"
							// field isn't read for recipes.
							cook.business_type = 6;
							cook.type = 6;
							cook.begin_time = temp.optString("begin_date");
							cook.end_time = temp.optString("end_date");
							cook.number = 1;

							saveToDB(cook, 6);

							UserDataManager.getInstance().getDynamicContainer().addDynamicItem(cook,
									6);

							if (i + 1 == len) {
								DynamicItem dataitem = transCookDynamic(cook, isNew, len);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(6, dataitem);

							}

						}
					}
				}
			}
		}
	}

	private DynamicItem transCookDynamic(DynamicItem cook, boolean isNew, int len) {
		// A new summary item, so the recipe already saved and cached keeps its own values.
		DynamicItem item = new DynamicItem();
		if (isNew) {
			item.state = 0;
		} else {
			item.state = 1;
		}
		item.number = 1;
		item.title = "宝宝食谱";
		// The alias is the fixed suffix after the last recipe's begin_date, as formatted by
		// Util.formatBirthday. Unlike other summaries, there is no 15-character cut.
		item.contentAlias = Util.formatBirthday(cook.begin_time) + "食谱更新";
		// Replaces the 1 set above, so three recipes in the reply give number 3.
		item.number = len;
		item.message_id = cook.message_id;
		item.picid = cook.picid;
		item.type = cook.type;
		item.publish_time = cook.publish_time;
		return item;
	}

	/**
	 * 解析班级课程表
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parseCourseJsonObject(JSONObject root, boolean isNew) {
		// Courses follow the recipe flow with key 5. saveToDB sends key 5 to the same
		// CookCourseBase helper that stores key 6.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int len = targetObject.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = targetObject.optJSONObject(i);
						if (temp != null) {
							DynamicItem class_course = new DynamicItem();
							class_course.picid = R.drawable.class_course;
							class_course.message_id = temp.optLong("business_id");

							class_course.title = temp.optString("title");
							class_course.content = temp.optString("content");
							class_course.publish_time = temp.optString("publish_time");
							class_course.publisher_name = temp.optString("account_name");
							class_course.head_url = temp.optString("account_url");
							class_course.publisher_id = temp.optLong("account_id");
							// type and business_type are fixed to 5 whatever the server sends.
							class_course.type = 5;
							class_course.business_type = 5;
							class_course.begin_time = temp.optString("begin_date");
							class_course.end_time = temp.optString("end_date");
							class_course.number = 1;

							saveToDB(class_course, 5);

							UserDataManager.getInstance().getDynamicContainer().addDynamicItem(class_course,
									5);

							if (i + 1 == len) {
								DynamicItem dataitem = transCourseDynamic(class_course, isNew, len);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(5, dataitem);

							}

						}
					}
				}
			}
		}
	}

	/**
	 * Like the cook version, this returns a new summary item, so the cached course entry keeps
	 * its own state, title and number.
	 */
	private DynamicItem transCourseDynamic(DynamicItem course, boolean isNew, int len) {
		DynamicItem item = new DynamicItem();
		if (isNew) {
			item.state = 0;
		} else {
			item.state = 1;
		}
		item.number = 1;
		item.picid = R.drawable.class_course;
		item.title = "宝宝课程";
		item.contentAlias = Util.formatBirthday(course.begin_time) + "宝宝课程更新";
		// The final count is len, for example 4 when four courses arrived. The summary's
		// message_id links it to the last course.
		item.number = len;
		item.message_id = course.message_id;
		item.type = course.type;
		item.publish_time = course.publish_time;
		return item;
	}

	/**
	 * 解析请假
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parseAbsenceJsonObject(JSONObject root, boolean isNew) {
		// Each leave record is stored through saveAbsenceToDB and added to the container's absence
		// list. The summary isn't built from this array but from the container's
		// getMaxCacheAbsence, so it can describe a record cached by an earlier call.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetArray = root.optJSONArray("target");
				if (targetArray != null) {
					int alllen = targetArray.length();
					for (int i = 0; i < alllen; i++) {
						JSONObject data = targetArray.optJSONObject(i);

						if (data != null) {
							AbsenceItem absenceitem = new AbsenceItem();

							absenceitem.message_id = data.optLong("business_id");
							absenceitem.teacherid = data.optLong("teacherid");
							absenceitem.classid = data.optLong("class_id");
							absenceitem.studentid = data.optLong("student_id");
							absenceitem.studentName = data.optString("student_name");

							absenceitem.headUrl = data.optString("student_url");
							if (absenceitem.headUrl != null && !absenceitem.headUrl.equals("")) {
								// The image request is made only for a non-empty "student_url".
								absenceitem.notifyObtainImage();
							}
							absenceitem.picid = R.drawable.class_plan;
							absenceitem.parentid = data.optString("parentid");
							absenceitem.publish_time = data.optString("publish_time");

							absenceitem.begin_time = data.optString("begin_date");
							absenceitem.end_time = data.optString("end_date");
							absenceitem.reason = data.optString("reason");
							absenceitem.type = data.optInt("type");
							absenceitem.state = data.optInt("state");
							absenceitem.guardianname = data.optString("guardianname");

							// 存在本地
							saveAbsenceToDB(absenceitem, 10);
							// 存在缓存
							UserDataManager.getInstance().getDynamicContainer().addAbsenceData(absenceitem);

						}
					}
					// No summary is added for an empty array. For a non-empty one, number becomes
					// alllen, which also counts null elements: three elements with one null give
					// number 3 but only two stored records.
					if (alllen > 0) {

						AbsenceItem absenceItem = UserDataManager.getInstance().getDynamicContainer()
								.getMaxCacheAbsence();
						if (absenceItem != null) {
							DynamicItem dataitem = transAbsenceToDynamic(absenceItem);
							dataitem.number = alllen;
							// 添加到动态
							UserDataManager.getInstance().getDynamicManager()
									.addDynamicMap(10, dataitem);
						}

					}
				}
			}
		}

	}

	/**
	 * Builds a key 10 summary. The title is the student's name followed by a fixed suffix, and the
	 * alias is the reason shortened at 15 characters. This method doesn't set state, so it keeps
	 * DynamicItem's starting value.
	 */
	private DynamicItem transAbsenceToDynamic(AbsenceItem absenceitem) {
		DynamicItem item = new DynamicItem();
		item.picid = R.drawable.class_absence;
		item.number = 1;
		item.message_id = absenceitem.message_id;
		item.content = absenceitem.reason;
		item.title = absenceitem.studentName + "请假";
		item.head_url = absenceitem.headUrl;
		item.type = 10;
		item.publish_time = absenceitem.publish_time;
		if (absenceitem.reason.length() < 15) {
			item.contentAlias = absenceitem.reason;
		} else {
			item.contentAlias = absenceitem.reason.substring(0, 15) + "..";
		}
		item.publisher_name = absenceitem.guardianname;
		return item;
	}

	/**
	 * 解析分享
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parseShareJsonObject(JSONObject root, boolean isNew) {
		// Each share becomes a ShareInfoItem in the container's share list, which is re-sorted
		// after the loop. A feed summary under key 1020 is stored only from element 0, and only
		// when it is newer than the stored one.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetArray = root.optJSONArray("target");
				if (targetArray != null) {
					int alllen = targetArray.length();
					// Read once before the loop. For example, with a stored message_id of 40, a
					// first entry with business_id 42 replaces the summary, while one with 40
					// leaves it unchanged.
					DynamicItem last = UserDataManager.getInstance().getDynamicManager().getDynamicFromMap(1020);
					for (int i = 0; i < alllen; i++) {
						JSONObject data = targetArray.optJSONObject(i);
						if (data != null) {
							ShareInfoItem shareInfoTeam = new ShareInfoItem();
							shareInfoTeam.messageid = data.optLong("business_id");
							shareInfoTeam.title = data.optString("title");
							shareInfoTeam.picUrl = data.optString("pic_url");
							if (shareInfoTeam.picUrl != null && !shareInfoTeam.picUrl.equals("")) {
								shareInfoTeam.notifyObtainImage();
							}
							shareInfoTeam.type = data.optInt("type");
							shareInfoTeam.content = data.optString("content");
							shareInfoTeam.publishTime = data.optString("publish_time");
							shareInfoTeam.contentUrl = data.optString("content_url");

							// 把数据转成DynamicItem
							DynamicItem dataitem = transShareToDynamic(shareInfoTeam, isNew);
							UserDataManager.getInstance().getDynamicContainer().addShareInfoAllData(shareInfoTeam);
							// Shares summarise the first element and always with number 1, not the
							// count of entries. A new process, whose cursor starts from nothing,
							// fetches again the article the feed row names: that one is not new.
							if (i == 0 && (last == null || last.message_id < dataitem.message_id)) {
								dataitem.number = 1;
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(1020, dataitem);
							}

						}
					}
					// Runs once after all inserts, so the list order follows ShareInfoItem's
					// natural ordering and not the server's order.
					Collections.sort(UserDataManager.getInstance().getDynamicContainer().getShareInfoAllData());
				}
			}
		}

	}

	/**
	 * Share types 3 and 2 get fixed titles, and other types leave the title unset. content keeps
	 * the full article title, while contentAlias gets the 15-character cut. number is always 1.
	 */
	private DynamicItem transShareToDynamic(ShareInfoItem shareit, boolean isNew) {
		DynamicItem dataitem = new DynamicItem();
		dataitem.message_id = shareit.messageid;
		dataitem.picid = R.drawable.parent_home;
		dataitem.publish_time = shareit.publishTime;
		dataitem.publisher_name = "系统";
		if (shareit.type == 3) {
			dataitem.title = "育儿天地";
		} else if (shareit.type == 2) {
			dataitem.title = "教师天地";
		}
		dataitem.content = shareit.title;
		if (shareit.title.length() < 15) {
			dataitem.contentAlias = shareit.title;
		} else {
			dataitem.contentAlias = shareit.title.substring(0, 15) + "..";
		}
		if (isNew) {
			dataitem.state = 0;
		} else {
			dataitem.state = 1;
		}
		dataitem.number = 1;
		dataitem.type = 1020;
		return dataitem;
	}

	/**
	 * Homework entries are saved through HomeWorkBase and cached under key 9, with referenceid
	 * holding the class_id. The last non-null element produces a summary whose number is the array
	 * length.
	 */
	public void parseHomeWorkJsonObject(JSONObject root, boolean isNew) {
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int len = targetObject.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = targetObject.optJSONObject(i);
						if (temp != null) {

							DynamicItem homework = new DynamicItem();
							homework.message_id = temp.optLong("business_id");
							homework.title = temp.optString("title");

							homework.content = temp.optString("content");
							homework.publisher_id = temp.optLong("account_id");
							homework.publisher_name = temp.optString("account_name");
							homework.head_url = temp.optString("account_url");

							homework.picid = R.drawable.class_homework;
							homework.type = 9;
							homework.business_type = 9;
							homework.referenceid = temp.optLong("class_id");

							homework.publish_time = temp.optString("publish_time");

							homework.number = 1;

							saveToDB(homework, 9);

							UserDataManager.getInstance().getDynamicContainer().addDynamicItem(homework,
									9);

							if (i + 1 == len) {
								DynamicItem dataitem = transHomeWorkDynamic(homework, isNew, len);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(9, dataitem);
							}

						}
					}
				}

			}
		}

	}

	/**
	 * The alias names the last entry's publisher followed by fixed text. The state comes from
	 * isNew.
	 */
	private DynamicItem transHomeWorkDynamic(DynamicItem homework, boolean isNew, int len) {
		DynamicItem item = new DynamicItem();
		if (isNew) {
			item.state = 0;
		} else {
			item.state = 1;
		}
		item.title = "宝宝作业";
		item.contentAlias = homework.publisher_name + "发布了宝宝的作业。";
		item.number = len;
		item.publish_time = homework.publish_time;
		item.picid = R.drawable.class_homework;
		item.type = 9;
		return item;
	}

	/**
	 * 解析表扬
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parsePointJsonObject(JSONObject root, boolean isNew) {
		// Points are only cached under key 11 and are not saved to the database here. The summary
		// is taken from the last element, but its count is only the entries newer than the stored
		// summary.
		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int len = targetObject.length();
					// Only points newer than the one the feed row names count: a new process,
					// whose cursor starts from nothing, fetches the earlier ones again.
					DynamicItem last = UserDataManager.getInstance().getDynamicManager().getDynamicFromMap(11);
					int fresh = 0;
					for (int i = 0; i < len; i++) {
						JSONObject temp = targetObject.optJSONObject(i);
						if (temp != null) {
							DynamicItem point = new DynamicItem();
							point.picid = R.drawable.class_point;

							point.title = temp.optString("title");
							point.publisher_id = temp.optLong("teacher_id");
							point.type = 11;
							point.message_id = temp.optLong("business_id");

							point.publish_time = temp.optString("comment_time");
							point.publisher_name = temp.optString("account_name");
							point.content = temp.optString("content");
							point.head_url = temp.optString("account_url");

							UserDataManager.getInstance().getDynamicContainer().addDynamicItem(point,
									11);
							// With a stored message_id of 100 and ids [101, 99, 102], fresh
							// becomes 2. The summary then comes from 102 with number 2. With ids
							// [101, 99], the summary comes from 99 with number 1, because the last
							// element supplies its data.
							if (last == null || last.message_id < point.message_id) {
								fresh++;
							}

							// When no entry is newer, the stored summary stays as it is. A null
							// last element also means no summary.
							if (i + 1 == len && fresh > 0) {
								DynamicItem dataitem = transPointToDynamic(point, isNew, fresh);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(11, dataitem);
							}

						}
					}
				}
			}
		}

	}

	/**
	 * len is whatever count the caller passes in: the fresh count from parsePointJsonObject, or
	 * the full array length from parseSingleStudentPointObject.
	 */
	private DynamicItem transPointToDynamic(DynamicItem pointItem, boolean isNew, int len) {
		DynamicItem point = new DynamicItem();
		if (isNew) {
			point.state = 0;

		} else {
			point.state = 1;
		}
		point.title = "宝宝表现";
		point.message_id = pointItem.message_id;
		point.contentAlias = pointItem.publisher_name + "老师评价了宝宝表现。";
		point.number = len;
		point.picid = R.drawable.class_point;
		point.type = 11;
		point.publish_time = pointItem.publish_time;
		return point;
	}

	/**
	 * 解析最新消息
	 * 
	 * @param root
	 */
	public void parseLatestMessage(JSONObject root) {
		// The current user's id is read before root is checked, so a user has to be set even for a
		// null root.
		Long curUserId = UserDataManager.getInstance().getUser().account_id;

		if (root != null) {
			int ret = root.optInt("code", 1);
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int len = targetObject.length();
					MessageBase messageBase = new MessageBase();

					// Each message is saved with state 0 and the current user as receiver. Then
					// addDynamicMap(1017, …) is called once for each message, in array order.
					for (int i = 0; i < len; i++) {
						JSONObject data = targetObject.optJSONObject(i);
						RealtimeMessgeBean dataEx = new RealtimeMessgeBean();

						dataEx.setBusiness_id(data.optLong("business_id"));
						dataEx.setContent(data.optString("content"));
						dataEx.setSend_time(data.optString("send_time"));

						dataEx.setSender_id(data.optLong("sender_id"));
						dataEx.setSender_name(data.optString("sender_name"));
						dataEx.setSender_url(data.optString("sender_url"));
						dataEx.setState(0);
						dataEx.setReceiver_id(curUserId);
						messageBase.save(dataEx);

						DynamicItem dataitem = transMessageToDynamic(dataEx);
						// 实时的消息也放进去就行了
						UserDataManager.getInstance().getDynamicManager().addDynamicMap(1017, dataitem);

					}
				}
			}
		}

	}

	private DynamicItem transMessageToDynamic(RealtimeMessgeBean symess) {
		DynamicItem dynamic = new DynamicItem();
		dynamic.message_id = symess.getBusiness_id();
		dynamic.picid = R.drawable.default_head;
		dynamic.publish_time = symess.getSend_time();
		dynamic.referenceid = symess.getSender_id();

		dynamic.publisher_name = symess.getSender_name();
		dynamic.title = symess.getSender_name();

		dynamic.content = symess.getContent();
		// Content under 15 characters is kept. Longer content is cut to 15 characters plus "..".
		if (symess.getContent().length() < 15) {
			dynamic.contentAlias = symess.getContent();
		} else {
			dynamic.contentAlias = symess.getContent().substring(0, 15) + "..";
		}

		dynamic.head_url = symess.getSender_url();
		if (dynamic.head_url != null && !dynamic.head_url.equals("")) {
			dynamic.notifyObtainImage();
		}
		dynamic.state = 0;
		dynamic.number = 1;
		// The negated sender id is stored as business_type. For example, sender 12 gives -12.
		// Long.intValue keeps only the low 32 bits, so ids beyond the int range don't keep their
		// value.
		dynamic.business_type = 0 - symess.getSender_id().intValue();
		dynamic.type = 1017;
		return dynamic;
	}

	/**
	 * 解析家长点击的表扬
	 * 
	 * @param root
	 * @param isNew
	 */
	public void parseSingleStudentPointObject(JSONObject root, boolean isNew) {

		// Every entry is cached under key 11 with number 1. A summary with number equal to the
		// array length is added only when the app role is 3, and only from the last element. The
		// point list in the container is sorted once, after the loop.
		List<DynamicItem> points = new ArrayList<DynamicItem>();
		if (root != null) {
			int ret = root.optInt("code", 1);
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int len = targetObject.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = targetObject.optJSONObject(i);

						DynamicItem point = new DynamicItem();
						point.picid = R.drawable.class_point;

						point.title = temp.optString("title");
						point.publisher_id = temp.optLong("teacher_id");
						point.type = 11;
						point.message_id = temp.optLong("business_id");

						point.publish_time = temp.optString("comment_time");
						point.publisher_name = temp.optString("account_name");
						point.content = temp.optString("content");
						point.head_url = temp.optString("account_url");
						point.number = 1;
						points.add(point);
						UserDataManager.getInstance().getDynamicContainer().addDynamicItem(point,
								11);

						if (3 == Macro.getCurrentAppRole()) {

							if (i + 1 == len) {
								DynamicItem dataitem = transPointToDynamic(point, isNew, len);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(11, dataitem);
							}
						}

					}

					UserDataManager.getInstance().getDynamicContainer().sortPointData();

				}
			}
		}

	}

	/**
	 * 解析家长查看宝宝考勤
	 * 
	 * @param root
	 * @param isNew
	 */
	public List<InoutItem> parseSingleStudentInout(JSONObject root, boolean isNew) {

		// Returns the parsed records in server order. Each one is also saved through InoutBase and
		// added to the container, and the container is re-sorted after every insert. The code
		// defaults to 0, so a reply without one counts as success.
		List<InoutItem> inoutResult = new ArrayList<InoutItem>();

		if (root != null) {
			int ret = root.optInt("code");
			if (ret == 0) {
				JSONArray targetArray = root.optJSONArray("target");
				if (targetArray != null) {
					int len = targetArray.length();

					for (int i = 0; i < len; i++) {
						JSONObject temp = targetArray.optJSONObject(i);
						if (temp != null) {
							InoutItem inoutItem = new InoutItem();
							inoutItem.message_id = temp.optLong("business_id");
							inoutItem.teacher_name = temp.optString("teacher_name");
							inoutItem.student_name = temp.optString("student_name");
							inoutItem.sign_time = temp.optString("sign_time");
							inoutItem.parent_name = temp.optString("Parent_name");
							inoutItem.type = temp.optInt("type");
							inoutItem.description = temp.optString("description");

							inoutResult.add(inoutItem);
							// The record is stored in the database before it is cached, and this
							// happens for every non-null element.
							new InoutBase().saveDynamic(inoutItem);
							UserDataManager.getInstance().getDynamicContainer().addSingleStudentInoutData(inoutItem);

							// The summary is built from the first record, with number = len.
							// sortInout runs again after every insert, not once at the end.
							if (i == 0) {
								DynamicItem dataitem = transInoutToDynamic(inoutItem, isNew, len);
								// 添加到动态
								UserDataManager.getInstance().getDynamicManager()
										.addDynamicMap(1006, dataitem);
							}
							UserDataManager.getInstance().getDynamicContainer().sortInout();

						}
					}

				}
			}

		}
		return inoutResult;

	}

	/**
	 * The state comes from isNew. The alias depends on the record type. A type other than 1, 2 or
	 * 3 leaves contentAlias unset, and number ends as len, not the 1 set above.
	 */
	private DynamicItem transInoutToDynamic(InoutItem inoutitem, boolean isNew, int len) {
		DynamicItem dataitem = new DynamicItem();
		if (isNew) {
			dataitem.state = 0;
		} else {
			dataitem.state = 1;
		}
		dataitem.title = "宝宝考勤";

		dataitem.publish_time = inoutitem.sign_time;
		dataitem.number = 1;

		dataitem.type = 1006;

		dataitem.picid = R.drawable.class_inout;

		// 1 入园，2 出园，3 请假
		if (inoutitem.type == 1) {
			dataitem.contentAlias = "宝宝于" + inoutitem.sign_time + "入园。";
		} else if (inoutitem.type == 2) {
			dataitem.contentAlias = "宝宝于" + inoutitem.sign_time + "出园。";
		} else if (inoutitem.type == 3) {
			// A leave record with a teacher name reports that the teacher confirmed it. Without
			// one, it falls back to the sign time.
			if (inoutitem.teacher_name != null && !inoutitem.teacher_name.equals("")) {
				dataitem.contentAlias = inoutitem.teacher_name + "老师已经确认了宝宝请假";
			} else {
				dataitem.contentAlias = "宝宝于" + dataitem.publish_time + "请假。";
			}
		}
		dataitem.number = len;
		return dataitem;
	}

	/**
	 * 本地存储消息
	 * 
	 * @param dynamic
	 * @param business_type
	 */

	public void saveToDB(DynamicItem dynamic, int business_type) {
		// Picks a database helper by key: 3 goes to NoticeBase, 5 and 6 to CookCourseBase, 7 and 8
		// to AlbumnBase, and 9 to HomeWorkBase. Any other key stores nothing, so keys 10, 11,
		// 1006, 1017 and 1020 are never written here. Each call creates a new helper instance.
		AlbumnBase albumnBase;
		switch (business_type) {
		case 3:
			NoticeBase noticeBase = new NoticeBase();
			noticeBase.save(dynamic);
			break;

		case 5:
			CookCourseBase courseBase = new CookCourseBase();
			courseBase.save(dynamic);
			break;
		case 8:
			albumnBase = new AlbumnBase();
			albumnBase.save(dynamic);
			break;
		case 7:
			albumnBase = new AlbumnBase();
			albumnBase.save(dynamic);
			break;
		case 6:
			CookCourseBase cookBase = new CookCourseBase();
			cookBase.save(dynamic);
			break;
		case 9:
			HomeWorkBase hwBase = new HomeWorkBase();
			hwBase.save(dynamic);
			break;
		default:
			break;
		}
	}

	/**
	 * 本地存储请假消息
	 * 
	 * @param dynamic
	 * @param business_type
	 */

	public void saveAbsenceToDB(AbsenceItem dynamic, int business_type) {
		// Each call creates a new AbsenceBase and stores the record through saveDynamic. The
		// business_type argument doesn't change what is done.
		AbsenceBase absenceBase = new AbsenceBase();
		absenceBase.saveDynamic(dynamic);

	}

	/**
	 * Returns an empty list for a null root, a non-zero or missing code, or a missing "target".
	 * Relative picture URLs get the picture-server prefix.
	 */
	public List<StudentItem> parseInoutStudentJsonObject(JSONObject root) {
		List<StudentItem> students = new ArrayList<StudentItem>();
		if (null == root) {
			return students;
		}
		int ret = root.optInt("code", 1);
		if (0 != ret) {
			return students;
		}
		JSONArray classListobject = root.optJSONArray("target");
		if (null == classListobject) {
			return students;
		}
		int len = classListobject.length();
		for (int i = 0; i < len; i++) {
			JSONObject temp = classListobject.optJSONObject(i);
			if (null != temp) {
				StudentItem studentTerm = new StudentItem();

				studentTerm.student_id = temp.optLong("student_id");
				studentTerm.student_name = temp.optString("student_name");
				studentTerm.sex = temp.optInt("sex");
				studentTerm.birthday = temp.optString("birthday");
				String headUrl = temp.optString("picture_url");
				if (headUrl != null && !headUrl.equals("") && !headUrl.startsWith("http://"))
					studentTerm.picture_url = Macro.getPictureUrl() + headUrl;
				else
					studentTerm.picture_url = headUrl;
				if ((studentTerm.picture_url != null) && !studentTerm.picture_url.equals("")) {
					studentTerm.notifyObtainImage();
				}
				studentTerm.picture_id = temp.optLong("picture_id");
				studentTerm.class_id = temp.optLong("class_id");
				studentTerm.school_id = temp.optLong("school_id");
				studentTerm.first_parent_id = temp.optLong("first_parent_id");
				studentTerm.first_parent_name = temp.optString("first_parent_name");
				studentTerm.state = temp.optInt("state");

				// The first entry equal to one already in the list, by StudentItem's equals, ends
				// the parse. For example, entries A, B, A, C return [A, B], and C is never read.
				if (students.contains(studentTerm)) {
					return students;
				} else {
					students.add(studentTerm);
				}

			}
		}

		return students;
	}

	/**
	 * 解析回复，并更新缓存中对应动态的点赞数和回复
	 * 
	 * @param root
	 */
	public List<ReplyData> parseSingleReplyJsonObject(JSONObject root) {
		// Returns every reply in the array. Only replies with business_type 10006 also change a
		// cached item found by their business_id, and a reply with no matching cached item changes
		// nothing.
		List<ReplyData> replys = new ArrayList<ReplyData>();
		if (root != null) {
			int ret = root.optInt("code", 1);
			if (ret == 0) {
				JSONArray targetObject = root.optJSONArray("target");
				if (targetObject != null) {
					int len = targetObject.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = targetObject.optJSONObject(i);
						if (obj != null) {
							ReplyData replyData = new ReplyData();
							replyData.setReceiver_id(obj.optLong("receiver_id"));
							replyData.setReceiver_name(obj.optString("receiver_name"));
							replyData.setReceiver_picture_url(obj.optString("receiver_picture_url"));
							replyData.setSender_id(obj.optLong("sender_id"));
							replyData.setSender_name(obj.optString("sender_name"));
							replyData.setSender_picture_url(obj.optString("sender_picture_url"));
							replyData.setReply_type(obj.optInt("reply_type"));
							replyData.setContent(obj.optString("content"));
							replyData.setReply_time(obj.optString("reply_time"));
							replyData.setReply_id(obj.optLong("reply_id"));
							replyData.setBusiness_id(obj.optLong("business_id"));
							replyData.setBusiness_type(obj.optInt("business_type"));
							replys.add(replyData);

							switch (replyData.getBusiness_type()) {
							case 10006:
								DynamicItem data = UserDataManager.getInstance().getDynamicContainer()
										.getDynamicByMsgid(replyData.getBusiness_id());
								if (data != null) {
									// A reply list is created when the cached item has none, so
									// the add below always has a list to append to.
									if (data.getmReplys() == null) {
										data.setmReplys(new ArrayList<ReplyData>());
									}
									// Counts are raised from their current values instead of being
									// recounted, so passing in a reply that is already counted
									// adds to the total again. A like by the current user also
									// sets islike.
									if (replyData.getReply_type() == 1) {
										data.num_of_like++;
										if (replyData.getSender_id().compareTo(
												UserDataManager.getInstance().getUser().getAccount_id()) == 0) {
											data.islike = true;
										}
									} else {
										data.num_of_reply++;
										data.getmReplys().add(replyData);
									}
								}
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
		return replys;
	}

}
