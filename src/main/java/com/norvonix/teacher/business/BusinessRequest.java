/*
 * Builds and sends the app's network requests for school, class, student, notice, recipe,
 * timetable, absence, homework, album, sign-in, message, share and reply data. Each request is a
 * new HttpRequest that carries the caller's Handler and an integer code. Parameters come from the
 * caller, from the user and current class or student held by UserDataManager, and from paging
 * cursors. Those cursors are read either from DataBaseHelper tables or from the in-memory
 * DynamicContainer. Paged lists follow one pattern: latest requests send the largest known id as
 * tagid with forward=1, and history requests send the smallest with forward=0. getCurrentClassid
 * and getCurrentSchoolId choose ids by app role, and requestLatestBusiness sends all the
 * latest-data requests for that role.
 */
package com.norvonix.teacher.business;

import android.os.Handler;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.User;

/**
 * Holds no state besides the singleton, so every method reads what it needs at call time. Every
 * method returns void, so the Handler given to each request is the caller's only link to it.
 */
public class BusinessRequest {
	//单例
	private static BusinessRequest sSingleton = null;
	/**
	 * synchronized makes the null check and the creation one atomic step, so concurrent first
	 * calls still build a single instance.
	 */
	public static synchronized BusinessRequest getInstance() {
		if (sSingleton == null) {
			sSingleton = new BusinessRequest();
		}
		
		return sSingleton;
	}
	
	/*
	 * 获得学校信息
	 */
	public void getSchoolInfo(User user, Handler handler) {
		
		String[] key = {"school_id"};
		Object[] value = {user.school_id};
		
		// The leading 1 is the number of key/value pairs and must match the array lengths, here
		// just school_id.
		String params = Util.buildGetParams(1, key, value);		
		new HttpRequest(handler, Macro.schoolInfoUrl+params, 1001).getRequest();
	}
	/**
	 * Same URL and code 1001 as getSchoolInfo; only the source of school_id differs, here a
	 * student record.
	 */
	public void getSchoolInfoByStudent(StudentItem studentItem, Handler handler) {
		
		String[] key = {"school_id"};
		Object[] value = {studentItem.school_id};
		
		String params = Util.buildGetParams(1, key, value);		
		new HttpRequest(handler, Macro.schoolInfoUrl+params, 1001).getRequest();
	}
	/**
	 * 根据默认学生id获取当前学生信息，没有则获取第一个学生信息
	 * @param handler
	 */
	public void getSingleStudentInfo(Handler handler){
		// Reads the saved user from ShareUtil rather than UserDataManager, so the default id is
		// the one last stored under the userinfo key.
		User user=(User)ShareUtil.getInstance().getObject("userinfo");
		long[] classIds=null;
		Long default_target_id=user.default_target_id;
		// A default of 0 means none is set, and the first entry of target_id stands in. Example:
		// default 0 and target_id {42, 57} requests student 42 and stores 42 as the current
		// student. With an empty target_id nothing is sent and the current student is left
		// unchanged.
		if(default_target_id==0L){
			 classIds = user.target_id;
			if(classIds.length!=0){
				default_target_id=classIds[0];
				String[] key = {"student_id"};
				Object[] value = {default_target_id};
				
				String params = Util.buildGetParams(1, key, value);		
				// The request takes its id straight from default_target_id, so the write to the
				// current student below does not change what is asked for. Later calls such as
				// requestStudentInout and getTeachersInfoByStudent read that stored id.
				new HttpRequest(handler, Macro.singleStudentsUrl+params, 1004).getRequest();
					StudentItem item = UserDataManager.getInstance().getStudentiterm();
				item.student_id=default_target_id;
				UserDataManager.getInstance().setStudentiterm(item);
			}
		}else{
			
			String[] key = {"student_id"};
			Object[] value = {default_target_id};
			
			String params = Util.buildGetParams(1, key, value);		
			new HttpRequest(handler, Macro.singleStudentsUrl+params, 1004).getRequest();
			StudentItem item = UserDataManager.getInstance().getStudentiterm();
			item.student_id=default_target_id;
			UserDataManager.getInstance().setStudentiterm(item);
		}
	}
	
	/*
	 * 获得班级信息
	 */
	public void getClassInfosByTeacher(User user, Handler handler) {
		// The default class comes from the user held by UserDataManager, but the fallback list
		// comes from the user argument, so the two sources agree only when the argument is that
		// same user.
		Long classId=UserDataManager.getInstance().getUser().default_target_id;
		if(classId==0L){
			long[] classids = user.target_id;
			// With no default and an empty target_id, no request is sent.
			if(classids.length!=0){
				classId = classids[0];
				// The query string is concatenated directly here instead of being built by
				// Util.buildGetParams.
				new HttpRequest(handler, Macro.classInfoUrl+"?class_id="+classId, 1002).getRequest();
			}			
		}else{
			new HttpRequest(handler, Macro.classInfoUrl+"?class_id="+classId, 1002).getRequest();
		}
	}
	public void getClassInfoByStudent(StudentItem item, Handler handler) {
		
		// Sends code 1002 like the teacher path, with the class id taken from the student record.
		new HttpRequest(handler, Macro.classInfoUrl+"?class_id="+item.class_id, 1002).getRequest();
	}
	public void requestMultiyClassRoom(Handler handler){
		User user=UserDataManager.getInstance().getUser();
		// Lists classes by account with code 1008; requestMulityStudent below does the same with
		// focusStudentsUrl and code 1009.
		new HttpRequest(handler, Macro.multyClassInfoUrl+"?account_id="+user.getAccount_id(),1008).getRequest();
	}
	public void requestMulityStudent(Handler handler){
		User user=UserDataManager.getInstance().getUser();
		new HttpRequest(handler,	Macro.focusStudentsUrl+"?account_id="+user.getAccount_id(), 1009).getRequest();
	}
	/**
	 * 请求最新公告
	 * @param handler
	 */
	public void requestLatestNotice(Handler handler,int apptype){
		Long account_id = UserDataManager.getInstance().getUser().account_id;
		// The cursor is the largest id in table_notice with no filter, so notices of every app
		// type share one cursor.
		Long tagid=DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_notice", null, null);
		String[] key=new String[]{"school_id", "account_id", "page_size","tagid","forward","app_type"};
		// Values line up with keys by index: the school comes from getCurrentSchoolId, the page
		// size is 10, and forward is 1 as in every latest request.
		Object[] values=new Object[]{getCurrentSchoolId(),account_id,10,tagid,1,apptype};
		String postParams=Util.buildPostParams(6, key, values);
		new HttpRequest(handler, Macro.announceURL, 3).postRequest(postParams);
	
	}
	/**
	 * 请求历史公告
	 * @param handler
	 */
	public void requestOldNotice(Handler handler,int apptype){
		Long account_id = UserDataManager.getInstance().getUser().account_id;
		// Mirrors requestLatestNotice: the smallest stored notice id with forward 0 pages back
		// through older notices.
		Long tagid=DataBaseHelper.getInstance(BbcApplication.context).getMinid("id", "table_notice", null, null);
		String[] key=new String[]{"school_id", "account_id", "page_size","tagid","forward","app_type"};
		Object[] values=new Object[]{getCurrentSchoolId(),account_id,10,tagid,0,apptype};
		String postParams=Util.buildPostParams(6, key, values);
		new HttpRequest(handler, Macro.announceURL, 3).postRequest(postParams);
	}
	/**
	 * 请求最新食谱
	 * @param handler
	 */
	public void requestLatestCook(Handler handler){
		// Recipes page forward from the largest recipe id in table_cook_course, 10 per page.
		Long cookmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", "type", "6");
		String[] cookkey=new String[]{"school_id","tagid","forward","page_size"};
		// The school id is read from the stored School for every role, not through
		// getCurrentSchoolId, which for a parent takes it from the current student.
		Object[] cookvalue=new Object[]{UserDataManager.getInstance().getSchool().school_id,cookmaxid,1,10};

		String cookparams=Util.buildPostParams(4, cookkey, cookvalue);
		new HttpRequest(handler, Macro.cookUrl, 6).postRequest(cookparams);
	}
	/**
	 * 请求最新课表
	 * @param handler
	 */
	public void requestLatestCourse(Handler handler){
		// Timetables share table_cook_course with recipes; type 5 keeps this cursor apart from the
		// recipes' type 6.
		Long coursemaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", "type", "5");
		String[] coursekey=new String[]{"class_id","tagid","forward","page_size"};
		// class_id follows the role through getCurrentClassid, so any role other than 2 or 3 sends
		// 0.
		Object[] coursevalue=new Object[]{getCurrentClassid(),coursemaxid,1,10};

		String courseparams=Util.buildPostParams(4, coursekey, coursevalue);
		new HttpRequest(handler, Macro.courseUrl, 5).postRequest(courseparams);
	}
	/**
	 * 请求最新请假信息
	 * @param handler
	 */
	public void requestLatestAbsence(Handler handler){
		// requestLatestBusiness sends this only for role 2; the cursor is the largest id in
		// table_absence.
		Long absencemaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_absence", null, null);
		String[] absencekey=new String[]{"class_id","tagid","forward","page_size"};
		Object[] absencevalue=new Object[]{getCurrentClassid(),absencemaxid,1,10};

		String absenceparams=Util.buildPostParams(4, absencekey, absencevalue);
		new HttpRequest(handler, Macro.getAbsenceUrl, 10).postRequest(absenceparams);
	}
	/**
	 * 请求历史请假信息
	 * @param handler
	 */
	public void requestOldAbsence(Handler handler){
		Long absenceminid = DataBaseHelper.getInstance(BbcApplication.context).getMinid("id", "table_absence", null, null);
		String[] absencekey=new String[]{"class_id","tagid","forward","page_size"};
		// Identical to the latest request except for the smallest id and forward 0; both use code
		// 10.
		Object[] absencevalue=new Object[]{getCurrentClassid(),absenceminid,0,10};
		String absenceparams=Util.buildPostParams(4, absencekey, absencevalue);
		new HttpRequest(handler, Macro.getAbsenceUrl, 10).postRequest(absenceparams);
	}
	/**
	 *请求最新作业
	 * @param handler
	 */
	public void requestLatestHomeWork(Handler handler){
		// Homework pages the same way as absences, on table_homework with code 9.
		Long homeworkdmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_homework", null, null);
		String[] homekey=new String[]{"class_id","tagid","forward","page_size"};
		Object[] homevalue=new Object[]{getCurrentClassid(),homeworkdmaxid,1,10};

		String homeparams=Util.buildPostParams(4, homekey, homevalue);
		new HttpRequest(handler, Macro.classalhomeworkUrl, 9).postRequest(homeparams);
	}
	/**
	 * 请求历史作业
	 * @param handler
	 */
	public void requestOldHomeWork(Handler handler){
		Long homeworkdminid = DataBaseHelper.getInstance(BbcApplication.context).getMinid("id", "table_homework", null, null);
		String[] homekey=new String[]{"class_id","tagid","forward","page_size"};
		Object[] homevalue=new Object[]{getCurrentClassid(),homeworkdminid,0,10};

		String homeparams=Util.buildPostParams(4, homekey, homevalue);
		new HttpRequest(handler, Macro.classalhomeworkUrl, 9).postRequest(homeparams);
	}
	/**
	 * 请求最新空间信息
	 * @param handler
	 */
	public void requestLatestSpace(Handler handler){
		// Class space and growth albums share table_albumn. business_type 2 limits the cursor to
		// class-space rows, and the request marks them with type 2 and the class as reference_id.
		Long spacemaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_albumn", "business_type", "2");
		String[] spacekey=new String[]{"type","reference_id","tagid","forward","page_size"};
		Object[] spacevalue=new Object[]{2,getCurrentClassid(),spacemaxid,1,10};
		String spaceparams=Util.buildPostParams(5, spacekey, spacevalue);
		new HttpRequest(handler, Macro.classalbumnUrl, 7).postRequest(spaceparams);
	}
	/**
	 * 请求最新成长册信息
	 * @param handler
	 * @param id 孩子id 
	 */
	public void requestLatestAlbumn(Handler handler,Long id){
		
		// Album rows are filtered by both child id and business_type 3, so each child has its own
		// cursor. Example: id 42 gives the filter ref_id=42 and business_type=3.
		String[] wherekey={"ref_id","business_type"};
		String[] whereValue=new String[]{String.valueOf(id),String.valueOf(3)};
		Long albumnmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxidByParameters("id", "table_albumn", wherekey, whereValue);
		String[] albumnkey=new String[]{"type","reference_id","page_size","tagid","forward"};
		// Keys are in a different order than in the space request (page_size before tagid). Only
		// the order between the two arrays has to match.
		Object[] albumnvalue=new Object[]{3,id,10,albumnmaxid,1};
		String albumnparams=Util.buildPostParams(5, albumnkey, albumnvalue);
		// Same URL as the class space request, but code 8 instead of 7.
		new HttpRequest(handler, Macro.classalbumnUrl, 8).postRequest(albumnparams);
	
	}
	/**
	 * 请求历史空间信息
	 * @param handler
	 */
	public void requestOldSpace(Handler handler){
		Long spaceminid = DataBaseHelper.getInstance(BbcApplication.context).getMinid("id", "table_albumn", "business_type", "2");
		String[] spacekey=new String[]{"type","reference_id","tagid","forward","page_size"};
		Object[] spacevalue=new Object[]{2,getCurrentClassid(),spaceminid,0,10};
		String spaceparams=Util.buildPostParams(5, spacekey, spacevalue);
		new HttpRequest(handler, Macro.classalbumnUrl, 7).postRequest(spaceparams);
	}
	/**
	 * 请求历史成长册信息
	 * @param handler
	 * @param id 孩子id
	 */
	public void requestOldAlbumn(Handler handler,Long id){
		String[] wherekey={"ref_id","business_type"};
		String[] whereValue=new String[]{String.valueOf(id),String.valueOf(3)};
		Long albumnminid = DataBaseHelper.getInstance(BbcApplication.context).getMinidByParameters("id", "table_albumn", wherekey, whereValue);
		String[] albumnkey=new String[]{"type","reference_id","page_size","tagid","forward"};
		// Sends forward 0 with the child's smallest cached album id.
		Object[] albumnvalue=new Object[]{3,id,10,albumnminid,0};
		String albumnparams=Util.buildPostParams(5, albumnkey, albumnvalue);
		new HttpRequest(handler, Macro.classalbumnUrl, 8).postRequest(albumnparams);
	
	}
	/**
	 * 请求最新表现信息
	 * @param studentItem
	 * @param handler
	 */
	public void requestSingleStudentPoint(StudentItem studentItem,Handler handler){
		// The cursor comes from the in-memory DynamicContainer, not the database, and the page
		// size is 30 rather than 10.
		Long maxid=UserDataManager.getInstance().getDynamicContainer().getMaxPoint();
		String[] key=new String[]{"student_id","page_size","tagid","forward"};
		Object[] values=new Object[]{studentItem.student_id,30,maxid,1};
		String postParams=Util.buildPostParams(4, key, values);
		new HttpRequest(handler, Macro.getCommentUrl, 1013).postRequest(postParams);
	}
	/**
	 * 请求历史 表现信息
	 * @param studentItem
	 * @param handler
	 */
	public void requestSingleStudentOldPoint(StudentItem studentItem,Handler handler){
		// Uses the smallest point id held in memory with forward 0, and the same URL and code 1013
		// as the latest request.
		Long minid=UserDataManager.getInstance().getDynamicContainer().getMinPoint();
		
		String[] key=new String[]{"student_id","page_size","tagid","forward"};
		Object[] values=new Object[]{studentItem.student_id,30,minid,0};
		String postParams=Util.buildPostParams(4, key, values);
		new HttpRequest(handler, Macro.getCommentUrl, 1013).postRequest(postParams);
	}
	/**
	 * 
	 * @param handler
	 * @param isHead true 拉取最新数据 false 历史数据
	 */
	public void requestStudentInout(Handler handler,boolean isHead){
			// The student is the current one in UserDataManager, not a parameter.
			Long student_id=UserDataManager.getInstance().getStudentiterm().student_id;
		// isHead chooses the cursor and the direction. true means the newest stored sign-in id
		// (table_inout, kept across starts) with forward=1, and false means the oldest cached id
		// with forward=0.
		if(isHead){
			Long maxid=DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_inout", null, null);
			String[] inoutkey=new String[]{"student_id","tagid","forward","page_size"};
			Object[] inoutvalue=new Object[]{student_id,maxid,1,10};
			String inoutparams=Util.buildPostParams(4, inoutkey, inoutvalue);
			new HttpRequest(handler, Macro.getSingleStudentInout, 1006).postRequest(inoutparams);
		}else{
			// History uses the in-memory minimum, not table_inout, so it depends on what the
			// DynamicContainer currently holds.
			Long minid=UserDataManager.getInstance().getDynamicContainer().getMinCacheInout();
			String[] inoutkey=new String[]{"student_id","tagid","forward","page_size"};
			Object[] inoutvalue=new Object[]{student_id,minid,0,10};
			String inoutparams=Util.buildPostParams(4, inoutkey, inoutvalue);
			new HttpRequest(handler, Macro.getSingleStudentInout, 1006).postRequest(inoutparams);
		}
	}
	
	public void requestLatestAllMessage(Handler handler){
		Long userid=UserDataManager.getInstance().getUser().account_id;
		Long maxid=DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_message", null, null);
		String[] messagekey=new String[]{"account_id","sender_id","tagid"};
		// sender_id -1 is sent instead of a single sender, unlike requestSingleMessage, and the
		// cursor is the largest id in table_message. No page size or direction is sent.
		Object[] messagevalue=new Object[]{userid,-1,maxid};
		String messageparams=Util.buildPostParams(3, messagekey, messagevalue);
		new HttpRequest(handler, Macro.getLatestMessageUrl, 1017).postRequest(messageparams);
	}
	
	
	
	/**
	 * 
	 * @param handler
	 * @param senderid
	 * @param tagid
	 */
	public void requestSingleMessage(Handler handler,Long senderid,Long tagid){
		
		Long userid=UserDataManager.getInstance().getUser().account_id;
		
		
		// Same URL and code 1017 as requestLatestAllMessage, but the caller chooses the sender and
		// the cursor.
		String[] messagekey=new String[]{"account_id","sender_id","tagid"};
		Object[] messagevalue=new Object[]{userid,senderid,tagid};
		String messageparams=Util.buildPostParams(3, messagekey, messagevalue);
		new HttpRequest(handler, Macro.getLatestMessageUrl, 1017).postRequest(messageparams);
		
	}
	
	public void sendMessage(Handler handler,Long sendid ,Long receiverid,String content){
		String[] messagekey=new String[]{"sender_id","receiver_id","content"};
		// Sender and receiver both come from the caller; nothing is read from the current user
		// here.
		Object[] messagevalue=new Object[]{sendid,receiverid,content};
		String messageparams=Util.buildPostParams(3, messagekey, messagevalue);
		new HttpRequest(handler, Macro.sendMessageUrl, 1018).postRequest(messageparams);
	}
	

	/**
	 * 
	 * @param handler
	 * @param type 用户类型
	 */
	public void requestLatestShareInfo(Handler handler,int type){
		// Each type has its own cursor in the DynamicContainer; requestLatestBusiness passes the
		// app role as the type.
		Long maxid=UserDataManager.getInstance().getDynamicContainer().getMaxShareInfoData(type);
		String[] sharekey=new String[]{"tagid","type","forward"};
		Object[] sharevalue=new Object[]{maxid,type,1};
		String shareparams=Util.buildPostParams(3, sharekey, sharevalue);
		new HttpRequest(handler, Macro.getLatestShareinfoUrl, 1020).postRequest(shareparams);
	}
	

	public void requestOldShareInfo(Handler handler,int type){
		Long minid=UserDataManager.getInstance().getDynamicContainer().getMinShareInfoData(type);
		String[] sharekey=new String[]{"tagid","type","forward"};
		Object[] sharevalue=new Object[]{minid,type,0};
		String shareparams=Util.buildPostParams(3, sharekey, sharevalue);
		new HttpRequest(handler, Macro.getLatestShareinfoUrl, 1020).postRequest(shareparams);
	}
	/**
	 * 获取当前班级id 
	 * @return
	 */
	public Long getCurrentClassid(){
		// Starts at 0, so any role other than 2 or 3 yields class id 0.
		Long current_class_id=0L;
		if(Macro.getCurrentAppRole()==2){
			// 教师角色：取当前班级
			ClassItem item=UserDataManager.getInstance().getClassiterm();
			current_class_id=item.class_id;
			
		}else if(Macro.getCurrentAppRole()==3){
			// 家长角色：取当前孩子所在班级
			StudentItem item=UserDataManager.getInstance().getStudentiterm();
			current_class_id=item.class_id;
			
		}
		return current_class_id;
	}
	/**
	 * 获取当前学校id
	 * @return
	 */
	public Long getCurrentSchoolId(){
		// As in getCurrentClassid, any role other than 2 or 3 yields 0.
		Long school_id=0L;
		if(Macro.getCurrentAppRole()==2){
			School school= UserDataManager.getInstance().getSchool();
			school_id=school.school_id;
		}else if(Macro.getCurrentAppRole()==3){
			StudentItem item=UserDataManager.getInstance().getStudentiterm();
			school_id=item.school_id;
		}
		return school_id;
	}
	/**
	 * 请求最新的数据
	 * @param handler
	 */
	public void requestLatestBusiness(Handler handler){
		// Sends the requests one after another on the same handler, each with its own code. Role 2
		// sends eight requests, role 3 ten, and any other role seven. The role is read again at
		// each check.
		requestLatestNotice(handler, Macro.getCurrentAppRole());
		requestLatestCook(handler);
		requestLatestCourse(handler);
		if(Macro.getCurrentAppRole()==2){
			requestLatestAbsence(handler);
		}
		requestLatestHomeWork(handler);
		requestLatestSpace(handler);
		if(Macro.getCurrentAppRole()==3){
			// Album, points and sign-ins are requested only for role 3, and all three use the
			// current student.
			Long student_id=UserDataManager.getInstance().getStudentiterm().student_id;
			requestLatestAlbumn(handler,student_id);
			requestSingleStudentPoint(UserDataManager.getInstance().getStudentiterm(), handler);
			requestStudentInout(handler, true);
		}
		requestLatestAllMessage(handler);
		
		requestLatestShareInfo(handler, Macro.getCurrentAppRole());
		
	}
	/**
	 * 根据孩子id获取老师信息
	 * @param handler
	 */
	public void getTeachersInfoByStudent(Handler handler){
		// Builds the query by concatenating the current student id, and sends it with code 1016.
		new HttpRequest(handler, Macro.getAllTeacherByStudentid+"?student_id="+UserDataManager.getInstance().getStudentiterm().student_id,1016).getRequest();
	}
	public void replyInfo(Handler handler,int business_type,Long business_id,int reply_type
			,String content,Long senderid,Long receiver_id){
		// All six fields come from the caller and are posted as given, with code 1021.
		String[] replykey=new String[]{"business_type","business_id","reply_type","content","sender_id","receiver_id"};
		Object[] replyvalue=new Object[]{business_type,business_id,reply_type,content,senderid,receiver_id};
		String replyparams=Util.buildPostParams(6, replykey, replyvalue);
		new HttpRequest(handler, Macro.replyMessageUrl, 1021).postRequest(replyparams);
	}
	/**
	 * 请求单条回复
	 * @param handler
	 * @param business_type
	 * @param business_id
	 * @param replymaxid
	 */
	
	public void getSingleReply(Handler handler,int business_type,Long business_id,Long replymaxid){
		// The caller supplies reply_maxid; nothing is read from the database here.
		String[] replykey=new String[]{"business_type","business_id","reply_maxid"};
		Object[] replyvalue=new Object[]{business_type,business_id,replymaxid};
		String replyparams=Util.buildPostParams(3, replykey, replyvalue);
		new HttpRequest(handler, Macro.getSingleReply, 1022).postRequest(replyparams);
	}
	
}
