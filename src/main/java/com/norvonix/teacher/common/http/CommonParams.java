/*
 * Builds the URL strings the app's HTTP calls use, each as a base taken from URLS followed by an
 * endpoint path and, for many methods, a query string built from the caller's arguments. Every
 * method is static, and the only state they share is the log tag; every URL builder passes a
 * string to L.v under that tag before returning. Query values are appended as given, except
 * username, password and keyword, which go through encodeQueryValue. The media and avatar builders
 * instead build a five-level directory path from the first ten characters of a file name, and
 * getPay alone starts from URLS.prefix rather than URLS.prefix2.
 */
package com.norvonix.teacher.common.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.norvonix.teacher.common.util.L;
import com.norvonix.teacher.common.util.MD5Utils;
import com.norvonix.teacher.common.util.URLS;

public class CommonParams {

    /**
     * Log tag handed to every L.v call in this class, so all generated URLs are logged under one
     * tag.
     */
    private static String DEBUG = "url";

    /**
     * Form-encodes a value as UTF-8 for a query string, so "a b&c" becomes "a+b%26c" and its '&'
     * cannot be read as a parameter separator. Every Java platform must support UTF-8, so the
     * checked exception is not expected; it is rethrown unchecked rather than passed on to
     * callers.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds up to seven query parameters, each only when TextUtils.isEmpty reports it non-null and
     * non-empty. Only username and password are encoded; locale, uuid, version, packageName and
     * osVersion are appended verbatim, so they must already be URL-safe.
     */
    public static String getLoginUrl(String username, String password,
                                     String locale, String uuid, String version, String packageName, String osVersion) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("user/signin?");
        // Username goes straight after '?' with no separator, and every later parameter starts
        // with '&'. An empty username with a password therefore yields
        // "user/signin?&password=...", and all-empty arguments yield a URL ending in '?'.
        if (!TextUtils.isEmpty(username)) {
            sb.append("username=");
            sb.append(encodeQueryValue(username));
        }
        if (!TextUtils.isEmpty(password)) {
            // Encoding turns a password such as "p@ss w" into "p%40ss+w".
            sb.append("&password=");
            sb.append(encodeQueryValue(password));
        }
        if (!TextUtils.isEmpty(locale)) {
            sb.append("&locale=");
            sb.append(locale);
        }
        if (!TextUtils.isEmpty(uuid)) {
            sb.append("&uuid=");
            sb.append(uuid);
        }
        if (!TextUtils.isEmpty(version)) {
            sb.append("&app_version=");
            sb.append(version);
        }
        if (!TextUtils.isEmpty(packageName)) {
            sb.append("&package_name=");
            sb.append(packageName);
        }
        if (!TextUtils.isEmpty(osVersion)) {
            sb.append("&os_version=");
            sb.append(osVersion);
        }
        // The URL carries the password, so only the endpoint is logged
        L.v(DEBUG, URLS.prefix2 + "user/signin");
        // The returned string, unlike the logged one, holds every supplied parameter, the encoded
        // password among them.
        return sb.toString();
    }

    /**
     * Sign-out, password change and the other argument-free builders return the same URL on every
     * call for a given URLS.prefix2.
     */
    public static String getExitUrl() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("user/signout");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postChangePwdUrl() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("user/change_password");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The package_name value is fixed here and never depends on an argument, unlike the
     * packageName passed to getLoginUrl.
     */
    public static String getVersionUrl() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("version/ping?");
        sb.append("package_name=");
        sb.append("android-parents");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Offset paging: for offset "20" the result is URLS.prefix2 + "message/list?offset=20"; for
     * null or "" it ends at the '?' with no parameter after it.
     */
    public static String getMsgUrl(String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("message/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postMsgCleanUrl() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("message/cleanup");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Same offset paging as getMsgUrl, on the qa/list path.
     */
    public static String getBabyHelper(String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("qa/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String changeNickname() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("user/change_nickname");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Offset paging on tc/post/list_created_by_me; getMyCommunityComment below differs only in its
     * path.
     */
    public static String getMyCommunityPublish(String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/list_created_by_me?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getMyCommunityComment(String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/list_replied_by_me?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Unlike the other community lists, this one pages by a page parameter rather than an offset,
     * so callers pass a page number, not an item offset.
     */
    public static String getMyCommunityFavorite(String page) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/favorite_list?");
        if (!TextUtils.isEmpty(page)) {
            sb.append("page=");
            sb.append(page);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The tc/post action builders (delete, like, favor, create) take no arguments, so none of them
     * carries a query string.
     */
    public static String postTeacherCommunityDelete() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/delete");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postTeacherCommunityPraise() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/like");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postTeacherCommunityCollect() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/favor");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * This path has no tc/ segment, unlike the other post actions; it shares the post_reply/
     * prefix with getMoreTeacherCommunityReply.
     */
    public static String postTeacherCommunityReplyCreate() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("post_reply/create");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postTeacherCommunityCreate() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/create");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Offset and category filter are both appended verbatim. Offset "10" with catogory_id "3"
     * gives "tc/post/list?offset=10&category_id=3"; with offset empty the result is
     * "tc/post/list?&category_id=3", because category_id always carries its '&'.
     */
    public static String getTeacherCommunity(String offset, String catogory_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        if (!TextUtils.isEmpty(catogory_id)) {
            sb.append("&category_id=");
            sb.append(catogory_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getTeacherCommunityDetail(String post_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/post/detail?");
        if (!TextUtils.isEmpty(post_id)) {
            sb.append("&post_id=");
            sb.append(post_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Offset comes first and post_id second; offset "0" with post_id "42" gives
     * "post_reply/list?offset=0&post_id=42".
     */
    public static String getMoreTeacherCommunityReply(String offset, String post_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("post_reply/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        if (!TextUtils.isEmpty(post_id)) {
            sb.append("&post_id=");
            sb.append(post_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // 家园共育
    public static String getHomeBus(String offset) {
        // Offset paging on news/list, a path with neither the pr/ nor the tc/ segment that the
        // detail builders below use.
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("news/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * getHomeBusDetailP and getHomeBusDetailT build the same news_id query and differ only in the
     * pr/ versus tc/ segment of the path.
     */
    public static String getHomeBusDetailP(String news_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/news/detail?");
        if (!TextUtils.isEmpty(news_id)) {
            sb.append("news_id=");
            sb.append(news_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getHomeBusDetailT(String news_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/news/detail?");
        if (!TextUtils.isEmpty(news_id)) {
            sb.append("news_id=");
            sb.append(news_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Create, delete and reminder take no arguments and all address tc/news/ paths.
     */
    public static String postHomeBusCreate() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/news/create");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postHomeBusDelete() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/news/delete");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postHomeBusReminder() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/news/reminder");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * attd_date is appended exactly as supplied, so its format is whatever the caller produces; an
     * empty value leaves the URL ending in '?'.
     */
    public static String getAttendanceT(String attd_date) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/checkroll/daily_list?");
        if (!TextUtils.isEmpty(attd_date)) {
            sb.append("attd_date=");
            sb.append(attd_date);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Year and month are separate parameters: with both present the query is
     * "?attd_year=Y&attd_month=M", and with only the month present it becomes "?&attd_month=M".
     */
    public static String getAttendanceP(String attd_year, String attd_month) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/checkroll/monthly_list?");
        if (!TextUtils.isEmpty(attd_year)) {
            sb.append("attd_year=");
            sb.append(attd_year);
        }
        if (!TextUtils.isEmpty(attd_month)) {
            sb.append("&attd_month=");
            sb.append(attd_month);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Offset paging on tc/leave/list, while postLeave below uses a pr/ path instead.
     */
    public static String getLeaveList(String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/leave/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postAttendanceSubmit() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/checkroll/submit_memo");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postLeave() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/leave/create");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * getBabyTaskP and getBabyTaskT share offset paging and differ only in the pr/ versus tc/
     * segment.
     */
    public static String getBabyTaskP(String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/task/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getBabyTaskT(String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/task/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Create, delete and reminder use tc/task/ paths, while postBabyTaskSubmit uses
     * pr/task/submit.
     */
    public static String postBabyTaskCreate() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/task/create");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postBabyTaskDelete() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/task/delete");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postBabyTaskReminder() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/task/reminder");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postBabyTaskSubmit() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/task/submit");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postHeadImage() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("user/upload_avatar");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The detail lookup exists only under tc/task/; task_id is appended verbatim.
     */
    public static String getBabyTaskDetail(String task_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/task/detail?");
        if (!TextUtils.isEmpty(task_id)) {
            sb.append("task_id=");
            sb.append(task_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The progress path has neither tc/ nor pr/; task_id "7" with student_id "9" gives
     * "task/progress?task_id=7&student_id=9".
     */
    public static String getBabyTaskProgress(String task_id,
                                             String student_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("task/progress?");
        if (!TextUtils.isEmpty(task_id)) {
            sb.append("task_id=");
            sb.append(task_id);
        }
        if (!TextUtils.isEmpty(student_id)) {
            sb.append("&student_id=");
            sb.append(student_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // 班级风采
    public static String getClassShow(String offset) {
        // Offset paging on show/list; getClassShowDetail takes a show_id in the same way.
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("show/list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getClassShowDetail(String show_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("show/detail?");
        if (!TextUtils.isEmpty(show_id)) {
            sb.append("show_id=");
            sb.append(show_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postClassShowCreate() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Delete and like share the show/ path with no role segment, while archive lives under
     * pr/show/.
     */
    public static String postClassShowDelete() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("show/delete");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postClassShowLike() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("show/like");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postClassShowArchive() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/show/archive");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // 成长档案
    public static String getGrowRecord(String offset, String student_id) {
        // Same offset-then-student_id order as getBabyTaskProgress; an empty offset with a
        // student_id gives "show/archive_list?&student_id=...".
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("show/archive_list?");
        if (!TextUtils.isEmpty(offset)) {
            sb.append("offset=");
            sb.append(offset);
        }
        if (!TextUtils.isEmpty(student_id)) {
            sb.append("&student_id=");
            sb.append(student_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * getAllStudent and getAllTeacher take no arguments and address class/ paths without a role
     * segment.
     */
    public static String getAllStudent() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("class/list_all_students");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getAllTeacher() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("class/list_all_teachers");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * student_id is appended verbatim; an empty id leaves the URL ending in '?'.
     */
    public static String getParentByStudent(String student_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/class/get_all_parents_by_student_id?");
        if (!TextUtils.isEmpty(student_id)) {
            sb.append("student_id=");
            sb.append(student_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The two tc/class builders take no arguments, so each returns the same URL for a given
     * URLS.prefix2.
     */
    public static String getClassStudentGroup() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/class/get_all_students_and_groups");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getClassStudentParent() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/class/get_all_students_and_parents");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String getSchoolDetail() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("school/detail");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * user/list_by_student is filtered by student_id alone, appended verbatim.
     */
    public static String getStudentTP(String student_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("user/list_by_student?");
        if (!TextUtils.isEmpty(student_id)) {
            sb.append("student_id=");
            sb.append(student_id);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // 点评
    public static String getReview(String feed_id, String offset) {
        // Here the id comes first: feed_id "5" with offset "20" gives
        // "review/list?feed_id=5&offset=20", and an empty feed_id leaves "?&offset=20".
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("review/list?");
        if (!TextUtils.isEmpty(feed_id)) {
            sb.append("feed_id=");
            sb.append(feed_id);
        }
        if (!TextUtils.isEmpty(offset)) {
            sb.append("&offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postReviewCreate() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("review/create");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postReviewDelete() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("review/delete");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // 消息
    public static String getDialog(String student_id, String offset) {
        // student_id first and offset second, the same order as getReview.
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("dialog/detail?");
        if (!TextUtils.isEmpty(student_id)) {
            sb.append("student_id=");
            sb.append(student_id);
        }
        if (!TextUtils.isEmpty(offset)) {
            sb.append("&offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * No arguments and no paging parameter, so the whole tc/dialog list comes from one fixed URL.
     */
    public static String getDialogT() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("tc/dialog/list_group_by_student");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The keyword is encoded, so free text such as "math test" is sent as "keyword=math+test";
     * offset follows verbatim.
     */
    public static String getDialogSearch(String keyword, String offset) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("dialog/search?");
        if (!TextUtils.isEmpty(keyword)) {
            sb.append("keyword=");
            sb.append(encodeQueryValue(keyword));
        }
        if (!TextUtils.isEmpty(offset)) {
            sb.append("&offset=");
            sb.append(offset);
        }
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postDialogCreate() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("dialog/create");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // Notif(推送)
    public static String getNotifPing() {
        // Both notif/ builders take no arguments.
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("notif/ping");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postNotifReset() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("notif/reset");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // 通用资源访问URL
    public static String getMediaString(String ext) {
        // The first ten characters of ext become five two-character directory levels, and the full
        // ext is then added as the file name.
        // For example, "abcdef1234.jpg" gives prefix_media + "ab/cd/ef/12/34/abcdef1234.jpg". An
        // ext shorter than ten characters makes substring throw StringIndexOutOfBoundsException,
        // and a null ext throws NullPointerException.
        StringBuilder sb = new StringBuilder(URLS.prefix_media);
        sb.append(ext.substring(0, 2) + "/");
        sb.append(ext.substring(2, 4) + "/");
        sb.append(ext.substring(4, 6) + "/");
        sb.append(ext.substring(6, 8) + "/");
        sb.append(ext.substring(8, 10) + "/");
        sb.append(ext.substring(0, ext.length()));
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The dimensions go into the path rather than the query: width 120, height 80 and fileName
     * "x.jpg" give URLS.prefix2 + "image/resize/120/80/x.jpg". fileName is not encoded, and a
     * negative int is written with its minus sign.
     */
    public static String getResizeMediaString(int width, int height,
                                              String fileName) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("image/resize/");
        sb.append(width);
        sb.append("/");
        sb.append(height);
        sb.append("/");
        sb.append(fileName);
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * The file name is MD5Utils.md5 of the account id's decimal string with ".jpg" added, laid out
     * in the same five-level directories as getMediaString but under URLS.prefix_avatar.
     */
    public static String getAvatarString(int accountId) {
        String ext = MD5Utils.md5(String.valueOf(accountId)) + ".jpg";
        StringBuilder sb = new StringBuilder(URLS.prefix_avatar);
        // Taking substrings up to index 10 needs ext of at least ten characters, which holds
        // whenever md5 returns at least six, since ".jpg" adds four. If md5 returns h, the path is
        // h[0,2)/h[2,4)/h[4,6)/h[6,8)/h[8,10)/ followed by h + ".jpg".
        sb.append(ext.substring(0, 2) + "/");
        sb.append(ext.substring(2, 4) + "/");
        sb.append(ext.substring(4, 6) + "/");
        sb.append(ext.substring(6, 8) + "/");
        sb.append(ext.substring(8, 10) + "/");
        sb.append(ext.substring(0, ext.length()));
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Unlike getAvatarString, the resize URL ends with the raw account id, not its hash: width 64,
     * height 64 and account 1001 give URLS.prefix2 + "avatar/resize/64/64/1001".
     */
    public static String getResizeAvatarString(int width, int height,
                                               int accountId) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("avatar/resize/");
        sb.append(width);
        sb.append("/");
        sb.append(height);
        sb.append("/");
        sb.append(accountId);
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Derived the same way as getAvatarString, hashing the id and splitting it into five
     * two-character levels, but rooted at URLS.prefix_stu_avatar.
     */
    public static String getStuAvatarString(int accountId) {
        // 默认后缀
        String ext = MD5Utils.md5(String.valueOf(accountId)) + ".jpg";
        StringBuilder sb = new StringBuilder(URLS.prefix_stu_avatar);
        sb.append(ext.substring(0, 2) + "/");
        sb.append(ext.substring(2, 4) + "/");
        sb.append(ext.substring(4, 6) + "/");
        sb.append(ext.substring(6, 8) + "/");
        sb.append(ext.substring(8, 10) + "/");
        sb.append(ext.substring(0, ext.length()));
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Mirrors getResizeAvatarString with the stu_avatar/resize/ path and the student id as the
     * final segment.
     */
    public static String getResizeStuAvatarString(int width, int height,
                                                  int student_id) {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("stu_avatar/resize/");
        sb.append(width);
        sb.append("/");
        sb.append(height);
        sb.append("/");
        sb.append(student_id);
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * Adds seven parameters in a fixed order, each only when non-empty and each verbatim, so
     * sign_msg and token must already be URL-safe. With account_id "1", fee "100" and everything
     * else empty, the query becomes "?account_id=1&fee=100".
     */
    public static String getPay(String account_id, String pay_property,
                                String fee, String period_id, String timestamp, String sign_msg, String token) {
        StringBuilder sb = new StringBuilder(URLS.prefix);
        sb.append("pay/alipay_sdk_request?");
        // account_id is the only parameter without a leading '&', so an empty account_id starts
        // the query with "?&".
        if (!TextUtils.isEmpty(account_id)) {
            sb.append("account_id=");
            sb.append(account_id);
        }
        if (!TextUtils.isEmpty(pay_property)) {
            sb.append("&pay_property=");
            sb.append(pay_property);
        }
        if (!TextUtils.isEmpty(fee)) {
            sb.append("&fee=");
            sb.append(fee);
        }
        if (!TextUtils.isEmpty(period_id)) {
            sb.append("&period_id=");
            sb.append(period_id);
        }
        if (!TextUtils.isEmpty(timestamp)) {
            sb.append("&timestamp=");
            sb.append(timestamp);
        }
        if (!TextUtils.isEmpty(sign_msg)) {
            sb.append("&sign_msg=");
            sb.append(sign_msg);
        }
        if (!TextUtils.isEmpty(token)) {
            sb.append("&token=");
            sb.append(token);
        }
        // The URL carries the signature and token, so only the endpoint is logged
        L.v(DEBUG, URLS.prefix + "pay/alipay_sdk_request");
        return sb.toString();
    }

    /**
     * The pr/account builders take no arguments, so each returns one fixed URL.
     */
    public static String getAssociatedList() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/account/get_associated_list");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postSwitch() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/account/switch_active_status");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    public static String postAccountAdd() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("pr/account/create_associated_account");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    // 百度推送
    public static String postBaiduPush() {
        // Takes no arguments, so the push/ registration URL is the same on every call.
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("push/create_baidu_user");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

    /**
     * user/refresh takes no arguments; for a given URLS.prefix2 the result is always the same.
     */
    public static String getUserRefresh() {
        StringBuilder sb = new StringBuilder(URLS.prefix2);
        sb.append("user/refresh");
        L.v(DEBUG, sb.toString());
        return sb.toString();
    }

}
