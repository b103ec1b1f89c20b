/*
 * Holds app-wide constants and mutable static state, and builds server endpoint URLs from a
 * properties resource on the classpath. The first call to any of the three config getters loads
 * that resource into the shared pro object. The URL fields at the end call getApiUrl during static
 * initialization, so that load happens as soon as the class is first used. isMultiTargetID reads
 * the current user from UserDataManager rather than from the config.
 */
package com.norvonix.teacher.common.util;

import android.app.Activity;

import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.User;

import java.io.IOException;
import java.util.Properties;

public class Macro {
	/**
	 * Lifecycle phase codes numbered 1 to 7, in the order Android calls the matching Activity
	 * callbacks.
	 */
	public static final int ONCREATE = 1;
	public static final int ONSTART = 2;
	public static final int ONRESTART = 3;
	public static final int ONRESUME = 4;
	public static final int ONPAUSE = 5;
	public static final int ONSTOP = 6;
	public static final int ONDESTROY = 7;

	/**
	 * Distinct message codes: any switch over them needs every value unique, so a new code must
	 * avoid those already taken here, 257 to 280 and 290 to 291.
	 */
	public static final int HTTP_IMAGE_SUCCESS = 257;
	public static final int REFRESH_CODE = 258;
	public static final int NETWORK_ERROR = 259;
	public static final int THUMBNAIL_NOTFOUND = 260;
	public static final int MSG_CONN_DISCONNECTED = 261;
	public static final int MSG_CONN_CONNECTED = 262;
	public static final int MSG_SHOW_PROGRESS = 263;
	public static final int MSG_CLOSE_PROGRESS = 264;
	public static final int FILE_NOT_FOUND = 265;
	public static final int HTTP_JSON_SUCCESS = 272;
	public static final int HTTP_JSON_EXCEPTION = 273;
	public static final int PHOTO_OBTAIN_SUCCESS = 274;
	public static final int HTTP_FILE_SUCCESS = 275;
	public static final int HTTP_FILE_FAILED = 276;

	public static final int MSG_DYNAMIC_NEW = 277;
	public static final int MSG_CLASS_NEW = 278;
	public static final int MSG_MESSAGE_NEW = 279;
	public static final int MSG_LIVE_MESSAGE_NEW = 280;

	public static final int MSG_REQUEST_CODE = 290;
	public static final int MSG_DELETE_CODE = 291;
	public static final String APPKEY = "YOUR_APP_KEY";
	public static final String SECRET = "YOUR_APP_SECRET";

	/**
	 * Alert modes 0 to 2; zero means no alert.
	 */
	public static final int WARN_TYPE_NONE = 0;
	public static final int WARN_TYPE_VOICE = 1;
	public static final int WARN_TYPE_VIBRATE = 2;
	

	private static String configFilePath = "/assets/config.properties";

	/**
	 * Loaded lazily and shared by the three getters below, so the resource is read at most once.
	 * If loading throws IOException, pro stays empty and each getter returns null. It has no
	 * initializer, so the value set while the URL fields initialize is not overwritten.
	 */
	private static Properties pro;

	public static String getApiUrl() {
		if (pro == null) {
			pro = new Properties();
			try {
				pro.load(Macro.class.getResourceAsStream(configFilePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null when api.url is absent or the load failed.
		return pro.getProperty("api.url");
	}

	public static String getPictureUrl() {
		if (pro == null) {
			pro = new Properties();
			try {
				pro.load(Macro.class.getResourceAsStream(configFilePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pro.getProperty("picture.url");
	}

	public static int getCurrentAppRole() {
		if (pro == null) {
			pro = new Properties();
			try {
				pro.load(Macro.class.getResourceAsStream(configFilePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// app.role must be present and a decimal integer: a missing key makes
		// Integer.valueOf(null) throw NumberFormatException, as does any non-numeric text.
		return Integer.valueOf(pro.getProperty("app.role"));
	}

	/**
	 * Reports whether the logged-in user has more than one target id; with no user, or with zero
	 * or one id, it returns false.
	 */
	public static boolean isMultiTargetID() {
		boolean multied = false;
		User user = UserDataManager.getInstance().getUser();

		if (user != null) {
			long[] targetArray = user.target_id;
			if (targetArray.length > 1) {
				multied = true;
			}
		}
		return multied;
	}

	/**
	 * Global mutable state shared across the app, holding these defaults until other code assigns
	 * them; density stays at 1.5 until then.
	 */
	public static String mode = "";
	public static int width = 0;
	public static int height = 0;
	public static float density = 1.5f;

	public static Activity topAct = null;

	public static String userAgent = "";
	public static String token = "";

	public static int msgType = 0;

	public static boolean supportVibrator = false;

	/**
	 * Each endpoint is built once, when the class initializes, by appending a relative path to
	 * api.url with no separator added, so api.url must end with a slash: base/ yields
	 * base/phone/login.do. If api.url is missing, string concatenation puts the text null in front
	 * of every path. Later changes to the config do not reach these fields.
	 */
	public static String loginUrl = getApiUrl() + "phone/login.do";
	public static String chPasswordUrl = getApiUrl() + "phone/change_password.do";
	public static String modifySelfAccountUrl = getApiUrl() + "phone/change_picture.do";
	public static String schoolInfoUrl = getApiUrl() + "phone/get_schoolinfo.do";
	public static String classInfoUrl = getApiUrl() + "phone/get_singleclassinfo.do";
	public static String singleStudentsUrl = getApiUrl() + "phone/get_studentinfo.do";
	public static String getTeacherByClassUrl = getApiUrl() + "phone/get_teachers_byclassId.do";
	public static String getStudentParentsUrl = getApiUrl() + "phone/get_parents_by_studentid.do";
	public static String versionUrl = getApiUrl() + "phone/get_latestversion.do";
	public static String feedBackUrl = getApiUrl() + "phone/feedback_suggest.do";
	public static String forgetPwd = getApiUrl() + "phone/forget_password.do";
	public static String uploadUrl = getApiUrl() + "phone/upload.do";
	public static String multiuploadUrl = getApiUrl() + "phone/multiupload.do";
	public static String getPicInfoUrl = getApiUrl() + "phone/get_picture_info.do";
	public static String getHelpUrl = getApiUrl() + "phone/get_help.do";
	public static String publishannounceURL = getApiUrl() + "phone/publish_announce.do";
	public static String announceURL = getApiUrl() + "phone/get_announce.do";
	public static String courseUrl = getApiUrl() + "phone/get_course.do";
	public static String commentStudentUrl = getApiUrl() + "phone/comment_student.do";
	public static String getCommentUrl = getApiUrl() + "phone/get_comment_student.do";
	public static String publicHomeWorkUrl = getApiUrl() + "phone/publish_homework.do";
	public static String classalhomeworkUrl = getApiUrl() + "phone/get_homework.do";
	public static String cookUrl = getApiUrl() + "phone/get_cook.do";
	public static String classalbumnUrl = getApiUrl() + "phone/get_albumns.do";
	public static String sendMessageUrl = getApiUrl() + "phone/send_message.do";
	public static String getLatestMessageUrl = getApiUrl() + "phone/receive_message.do";
	public static String getLatestShareinfoUrl = getApiUrl() + "phone/get_share.do";
	public static String replyMessageUrl = getApiUrl() + "phone/reply_message.do";
	public static String getSingleReply = getApiUrl() + "phone/get_single_reply.do";
	public static String deleteBusiness = getApiUrl() + "phone/delete_business.do";

	/**
	 * Endpoints under teacher/phone/, built the same way.
	 */
	public static String multyClassInfoUrl = getApiUrl() + "teacher/phone/get_multiclass.do";
	public static String classStudentsUrl = getApiUrl() + "teacher/phone/get_students_byclassid.do";
	public static String uploadInoutUrl = getApiUrl() + "teacher/phone/signinout.do";
	public static String getClassInOutUrl = getApiUrl() + "teacher/phone/getsignlist.do";
	public static String classParentsUrl = getApiUrl() + "teacher/phone/get_parents_byclassid.do";
	public static String getAbsenceUrl = getApiUrl() + "teacher/phone/get_absense.do";
	public static String confirmAbsenceUrl = getApiUrl() + "teacher/phone/confirm_absense.do";
	public static String schoolTeachersUrl = getApiUrl() + "teacher/phone/getteachers.do";

	/**
	 * Endpoints under parent/phone/, built the same way.
	 */
	public static String getAllTeacherByStudentid = getApiUrl() + "parent/phone/get_teachers_by_stuid.do";
	public static String addParents = getApiUrl() + "parent/phone/add_parent.do";
	public static String modifyParents = getApiUrl() + "parent/phone/modify_parent.do";
	public static String deleteParents = getApiUrl() + "parent/phone/delete_parent.do";
	public static String requestAbsence = getApiUrl() + "parent/phone/request_absense.do";
	public static String commentTeacher = getApiUrl() + "parent/phone/comment_teacher.do";
	public static String focusStudentsUrl = getApiUrl() + "parent/phone/get_focusstudents.do";
	public static String getSingleStudentInout = getApiUrl() + "parent/phone/get_student_inout.do";
	public static String feedLeaveMessage = getApiUrl() + "parent/phone/leave_message.do";
}
