/*
 * Builds the summary entries of the home feed from the local database and from records already
 * held by UserDataManager's dynamic container. Each getLatestOne* method finds the newest row of
 * one table (notice, album, cook/course, absence, homework) through DataBaseHelper.getMaxid, or
 * the newest point, sign-in or share entry from the container. It turns that record into a
 * DynamicItem with a prefixed title and a short contentAlias, and inserts it through
 * addDynamicItem. The getNextPage* and getAll* methods load batches of rows, add each to the
 * container, and then ask the container to re-sort that category. All state lives in the
 * DataBaseHelper and UserDataManager singletons, so the order of calls only affects what the
 * container holds at each moment.
 */
package com.norvonix.teacher.business;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.AbsenceBase;
import com.norvonix.teacher.database.AlbumnBase;
import com.norvonix.teacher.database.CookCourseBase;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.database.HomeWorkBase;
import com.norvonix.teacher.database.InoutBase;
import com.norvonix.teacher.database.MessageBase;
import com.norvonix.teacher.database.NoticeBase;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.AbsenceItem;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.InoutItem;
import com.norvonix.teacher.model.RealtimeMessgeBean;
import com.norvonix.teacher.model.ReplyData;
import com.norvonix.teacher.model.ShareInfoItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own besides the singleton, so every result goes through UserDataManager's
 * dynamic container.
 */
public class BusinessGetDBData {
	private static BusinessGetDBData sSingleton = null;

	/**
	 * Synchronized lazy creation, so two threads calling this first at the same time still share
	 * one instance.
	 */
	public synchronized static BusinessGetDBData getInstance() {
		if (sSingleton == null) {
			sSingleton = new BusinessGetDBData();
		}
		return sSingleton;
	}

	/**
	 * 获取数据库里面最新的通知，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneNotice(BaseAdapter adapter) {
		// The table's largest id is treated as the newest notice, and NoticeBase.find loads that
		// single row.
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_notice", null, null);
		// getInitStateCount feeds the badge: when it is non-zero, the item gets state 0 and that
		// count as its number.
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_notice");
		DynamicItem maxnotice = new NoticeBase().find(maxid);
		if (maxnotice != null) {
			if (inticount != 0) {
				maxnotice.state = 0;
				maxnotice.number = inticount;
			}
			maxnotice.title = "通知：" + maxnotice.title;
			// contentAlias is cut to a 20-character preview. A 25-character text becomes its first
			// 20 characters plus "....."; a 20-character text is also cut and gets the dots,
			// because only lengths under 20 are kept whole.
			if (maxnotice.content.length() < 20) {
				maxnotice.contentAlias = maxnotice.content;
			} else {
				maxnotice.contentAlias = maxnotice.content.substring(0, 20) + ".....";
			}
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxnotice, 0);
		}
	}

	/**
	 * 获取数据库里面最新的成长相册，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneAlbumn(BaseAdapter adapter) {
		Long albumnmaxid = 0l;
		// The max id is chosen by app role, filtered on business_type. Any other role leaves the
		// id at 0 before find is called.
		if (Macro.getCurrentAppRole() == 3) {
			albumnmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_albumn", "business_type", "3");
		} else if (Macro.getCurrentAppRole() == 2) {
			albumnmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_albumn", "business_type", "3");
		}

		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_albumn");
		DynamicItem maxalbumn = new AlbumnBase().find(albumnmaxid);
		// The album entry is added only when the count is non-zero, and its number is then fixed
		// at 1 whatever the count is.
		if (maxalbumn != null && inticount != 0) {// 现在相册就来一条
			maxalbumn.state = 0;
			maxalbumn.number = 1;
			maxalbumn.picid = R.drawable.class_photo;
			maxalbumn.title = "相册：" + maxalbumn.title;
			maxalbumn.contentAlias = maxalbumn.publisher_name + "于" + maxalbumn.publish_time + "发布了相册";
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxalbumn, 0);
		}
	}

	/**
	 * 获取数据库里面最新的班级空间，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneSpace(BaseAdapter adapter) {
		// Class space rows share table_albumn with albums and are told apart by business_type "2".
		Long spacemaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_albumn", "business_type", "2");

		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_albumn");
		DynamicItem maxspace = new AlbumnBase().find(spacemaxid);
		// Unlike the album entry, the space entry is added even when the count is 0; only state
		// and number are skipped in that case.
		if (maxspace != null) {
			if (inticount != 0) {
				maxspace.state = 0;
				maxspace.number = 1;
			}

			maxspace.picid = R.drawable.class_space;
			maxspace.contentAlias = maxspace.publisher_name + "于" + maxspace.publish_time + "发布了班级空间";
			maxspace.title = "空间：" + maxspace.title;
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxspace, 0);
		}
	}

	/**
	 * 获取数据库里面最新的食谱，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneCook(BaseAdapter adapter) {
		String wherekey = "type";
		// The max id is filtered on column "type" equal to 6, and the same 6 is passed to
		// CookCourseBase.find.
		String wherevalue = String.valueOf(6);
		Long cookmaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", wherekey, wherevalue);

		DynamicItem maxcook = new CookCourseBase().find(cookmaxid, 6);
		if (maxcook != null) {
			maxcook.state = 0;
			maxcook.number = 1;
			maxcook.title = "食谱：" + maxcook.publisher_name + "于" + maxcook.publish_time + "更新了食谱";
			// The date range is formatted with Util.formatBirthday for both ends and joined into
			// the preview text.
			maxcook.contentAlias = Util.formatBirthday(maxcook.begin_time) + "于" + Util.formatBirthday(maxcook.end_time) + "食谱";
			if (maxcook != null) {
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxcook, 0);
			}
		}
	}

	/**
	 * 获取数据库里面最新的教学，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneCourse(BaseAdapter adapter) {
		String wherekey = "business_type";
		String wherevalue = String.valueOf(5);
		// The course lookup filters on column business_type equal to 5 in the same table as the
		// cook entries, and passes 5 to find.
		Long coursemaxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", wherekey, wherevalue);

		DynamicItem maxcourse = new CookCourseBase().find(coursemaxid, 5);
		if (maxcourse != null) {
			maxcourse.state = 0;
			maxcourse.number = 1;
			maxcourse.picid = R.drawable.class_course;
			maxcourse.title = maxcourse.publisher_name + "于" + maxcourse.publish_time + "更新了教学计划";
			maxcourse.contentAlias = Util.formatBirthday(maxcourse.begin_time) + "--" + Util.formatBirthday(maxcourse.end_time) + "教学计划";
			if (maxcourse != null) {
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxcourse, 0);
			}
		}
	}

	/**
	 * 获取数据库里面最新的请假，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneAbsence(BaseAdapter adapter) {
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_absence", null, null);
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_absence");
		// The absence row is mapped onto a fresh DynamicItem instead of being added directly,
		// because AbsenceItem is a different model.
		AbsenceItem maxabsence = new AbsenceBase().findForDynamic(maxid);
		if (maxabsence != null) {
			DynamicItem item = new DynamicItem();
			item.title = "请假";
			if (inticount != 0) {
				item.state = 0;
				item.number = inticount;
			}
			item.message_id = maxabsence.message_id;
			item.content = maxabsence.reason;
			// This second assignment replaces the plain title with the student's name followed by
			// the absence label.
			item.title = maxabsence.studentName + "请假";
			item.publish_time = maxabsence.begin_time;
			item.type = 10;// 类型：请假
			item.picid = R.drawable.class_plan;
			item.contentAlias = maxabsence.reason;
			item.number = 1;
			item.publisher_name = maxabsence.guardianname;
			if (maxabsence != null) {
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 0);
			}
		}
	}

	/**
	 * 获取数据库里面最新的宝宝任务，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneHomeWork(BaseAdapter adapter) {
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_homework", null, null);
		int inticount = DataBaseHelper.getInstance(BbcApplication.context).getInitStateCount("table_homework");
		DynamicItem maxhomework = new HomeWorkBase().find(maxid);
		if (maxhomework != null) {
			if (inticount != 0) {
				maxhomework.state = 0;
				maxhomework.number = inticount;
			}
			maxhomework.title = "宝宝任务：" + maxhomework.title;
			maxhomework.contentAlias = maxhomework.publisher_name + "于" + maxhomework.publish_time + "发布了宝宝任务";
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxhomework, 0);
		}
	}

	/**
	 * 获取最新的宝宝点评，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOnePoint(BaseAdapter adapter) {
		// The point entry comes from the container itself, gets a prefixed title and a formatted
		// time, and is added back at position argument 0.
		DynamicItem maxpoint = UserDataManager.getInstance().getDynamicContainer().getLatestPoint();
		if (maxpoint != null) {
			maxpoint.state = 0;
			maxpoint.number = 1;
			maxpoint.title = "有最新的宝宝点评：" + maxpoint.title;
			maxpoint.contentAlias = maxpoint.publisher_name + "于" + Util.formatBirthday(maxpoint.publish_time) + "对宝宝进行了点评";
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(maxpoint, 0);
		}
	}

	/**
	 * 获取最新的宝宝接送，更新数据并通知UI
	 * 
	 * @param adapter
	 */
	public void getLatestOneStudentSign(BaseAdapter adapter) {
		InoutItem maxinout = UserDataManager.getInstance().getDynamicContainer().getLatestSignin();
		// The DynamicItem is allocated before the null check, but it is only added when a sign-in
		// record exists.
		DynamicItem newdynamic = new DynamicItem();
		if (maxinout != null) {
			newdynamic.state = 0;

			// Type 1 produces the arrival text; every other type value produces the departure
			// text.
			if (maxinout.type == 1) {
				newdynamic.title = "宝宝于" + maxinout.sign_time + "入园。";
			} else {
				newdynamic.title = "宝宝于" + maxinout.sign_time + "出园。";
			}
			newdynamic.publish_time = maxinout.sign_time;
			newdynamic.number = 1;
			newdynamic.type = 1006;
			newdynamic.picid = R.drawable.master_manager;
			newdynamic.contentAlias = "宝宝最新一周的接送记录更新了";
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(newdynamic, 0);
		}
	}

	/**
	 * 获取数据库里面所有的请假，更新数据
	 */
	public void getAllAbsence() {
		// The school and class ids from UserDataManager scope the query, together with the table's
		// max id.
		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_absence", null, null);
		List<AbsenceItem> absences = new AbsenceBase().getLocalData(schoolid, classid, maxid);
		for (AbsenceItem item : absences) {
			// An image fetch starts only for items with a non-empty head URL. Every item is added
			// either way, and the list is sorted once after the loop.
			if (item.headUrl != null && !item.headUrl.equals("")) {
				item.notifyObtainImage();
			}
			UserDataManager.getInstance().getDynamicContainer().addAbsenceData(item);
		}
		UserDataManager.getInstance().getDynamicContainer().sortAbsenceData();
	}

	/**
	 * 获取数据库里面的通知，根据分页，进行数据更新和UI通知。
	 */
	public List<DynamicItem> getNextPageNotice() {
		// The smallest notice id already cached is the paging cursor. A value of 0 means nothing
		// is cached yet, so the cursor becomes the table's max id plus one; with a max id of 57,
		// 58 is passed to getLocalLimitData.
		Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheTongzhi();
		if (minbusinessid == 0) {
			minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_notice", null, null) + 1;
		}
		List<DynamicItem> notices = new NoticeBase().getLocalLimitData(minbusinessid);
		for (DynamicItem item : notices) {
			// The category argument 3 matches getAllNotice, so both paths feed the same notice
			// list that sortNoticeData orders.
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 3);
		}
		UserDataManager.getInstance().getDynamicContainer().sortNoticeData();
		return notices;
	}

	/**
	 * 获取数据库里面的作业，根据分页，进行数据更新和UI通知。
	 */
	public List<DynamicItem> getNextPageHomework() {
		// The same cursor rule as notices, applied to table_homework, with category argument 9.
		Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheHomework();
		if (minbusinessid == 0) {
			minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_homework", null, null) + 1;
		}
		List<DynamicItem> works = new HomeWorkBase().getLocalLimitData(minbusinessid);
		for (DynamicItem item : works) {
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 9);
		}
		UserDataManager.getInstance().getDynamicContainer().sortHomeWorkData();
		return works;
	}

	/**
	 * 获取数据库里面的接送，根据分页，进行数据更新和UI通知。
	 */
	public List<InoutItem> getNextPageInout() {
		// Sign-in rows use the same cursor rule, but they are added one at a time through
		// addSingleStudentInoutData and are not re-sorted here.
		Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheInout();
		if (minbusinessid == 0) {
			minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_inout", null, null) + 1;
		}
		List<InoutItem> inouts = new InoutBase().getLocalLimitData(minbusinessid);
		for (InoutItem item : inouts) {
			UserDataManager.getInstance().getDynamicContainer().addSingleStudentInoutData(item);
		}
		return inouts;
	}

	/**
	 * 获取数据库里面的请假，根据分页，进行数据更新和UI通知。
	 */
	public List<AbsenceItem> getNextPageAbsence() {
		// Unlike getAllAbsence, every paged absence item requests its image, whether or not a head
		// URL is present.
		Long minbusinessid = UserDataManager.getInstance().getDynamicContainer().getMinCacheAbsence();
		if (minbusinessid == 0) {
			minbusinessid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_absence", null, null) + 1;
		}
		List<AbsenceItem> absences = new AbsenceBase().getLocalLimitData(minbusinessid);
		for (AbsenceItem item : absences) {
			item.notifyObtainImage();// 尝试获取图片
			UserDataManager.getInstance().getDynamicContainer().addAbsenceData(item);
		}
		UserDataManager.getInstance().getDynamicContainer().sortAbsenceData();
		return absences;
	}

	/**
	 * 获取数据库里面的成长相册，根据分页，进行数据更新和UI通知。总的数据直接加在动态模型中
	 */
	public List<DynamicItem> getNextPageAlbumn(Long businessid, int businessType, Handler handler) {
		// The album cursor falls back to the largest id matching both ref_id and business_type,
		// plus one, so paging stays inside one album owner and type.
		Long minalbumnid = UserDataManager.getInstance().getDynamicContainer().getMinAlbumn();
		if (minalbumnid == 0) {
			String[] wherekey = { "ref_id", "business_type" };
			String[] whereValue = { String.valueOf(businessid), String.valueOf(businessType) };
			minalbumnid = DataBaseHelper.getInstance(BbcApplication.context).getMaxidByParameters("id", "table_albumn", wherekey, whereValue) + 1;
		}
		List<DynamicItem> albumns = new AlbumnBase().getLocalLimitData(minalbumnid, businessid, businessType);

		for (DynamicItem item : albumns) {
			item.notifyObtainImage();
			if (item.head_url != null && !item.head_url.equals("")) {
				item.notifyObtainImage();
			}
			List<ReplyData> replys = item.getmReplys();
			// The reply scan starts at 0 and keeps the largest reply id seen. Replies with ids 4,
			// 9 and 7 give 9, and an empty or null list leaves 0.
			Long maxreplyid = 0l;
			if (replys != null && !replys.isEmpty()) {
				for (ReplyData data : replys) {
					if (data.getReply_id().compareTo(maxreplyid) > 0) {// 保存最大的回复id
						maxreplyid = data.getReply_id();
					}
				}
			}
			// Only albums not already in the container trigger a reply request (message code 10006
			// on the given handler, starting after maxreplyid) and get added with category 8. This
			// keeps reloads from adding the same album twice.
			if (!UserDataManager.getInstance().getDynamicContainer().getAlbumns().contains(item)) {
				BusinessRequest.getInstance().getSingleReply(handler, 10006, item.message_id, maxreplyid);
				UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 8);
			}
		}

		UserDataManager.getInstance().getDynamicContainer().sortAlbumnData();
		return albumns;
	}

	/**
	 * 获取数据库里面所有的通知，更新数据并通知UI
	 */
	public void getAllNotice() {
		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		Long maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_notice", null, null);
		List<DynamicItem> notices = new NoticeBase().getLocalData(schoolid, classid, maxid);
		for (DynamicItem item : notices) {
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(item, 3);
		}
		UserDataManager.getInstance().getDynamicContainer().sortNoticeData();
	}

	/**
	 * 获取数据库里面的消息，分组筛选出会话列表(不读数量和最新信息)
	 */
	public void getLatestRealTimeMessage() {
		// Returning early on an empty list leaves the feed unchanged.
		List<RealtimeMessgeBean> messages = new MessageBase().getNonReadLocalData();
		if (messages.isEmpty()) {// 不更新ui
			return;
		}
		// Groups unread messages by sender id. The map ends up holding one message per sender,
		// namely the last one in list order.
		Map<Long, RealtimeMessgeBean> sortMessage = new HashMap<Long, RealtimeMessgeBean>();
		for (RealtimeMessgeBean mess : messages) {
			RealtimeMessgeBean bean = sortMessage.get(mess.getSender_id());
			// When the sender is already present, the new message takes the stored entry's number
			// plus one before replacing it. If the first of three messages carries number 1, the
			// entry kept ends at 3.
			if (bean != null) {// 存在，则累加上
				mess.setNumber(bean.getNumber() + 1);
			}
			sortMessage.put(mess.getSender_id(), mess);
		}
		Collection<RealtimeMessgeBean> dynamics = sortMessage.values();
		// Each sender produces one feed item of type 1017. The sender id is stored as referenceid,
		// and the accumulated count becomes the badge number.
		for (RealtimeMessgeBean symess : dynamics) {
			DynamicItem dynamic = new DynamicItem();
			dynamic.message_id = symess.getBusiness_id();
			dynamic.picid = R.drawable.inout_in_head;
			dynamic.publish_time = symess.getSend_time();
			dynamic.referenceid = symess.getSender_id();
			dynamic.publisher_name = symess.getSender_name();
			dynamic.title = symess.getSender_name() + "发来了消息";
			dynamic.content = symess.getContent();
			dynamic.head_url = symess.getSender_url();
			dynamic.state = 0;
			dynamic.number = symess.getNumber();
			dynamic.type = 1017;
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(dynamic, 0);
		}
	}
	
	/**
	 * 获取最新的分享信息并更新数据
	 */
	public void getLatestShareMessage(){
		// The share entry is read from the container rather than from the database.
		ShareInfoItem shareItem = UserDataManager.getInstance().getDynamicContainer().getLatestShareInfoItem();
		if (shareItem != null) {
			DynamicItem dynamic = new DynamicItem();
			dynamic.message_id = shareItem.messageid;
			dynamic.picid = R.drawable.inout_in_head;
			dynamic.publish_time = shareItem.publishTime;
			dynamic.publisher_name = "系统";
			// Only share types 3 and 2 get a title; any other type leaves the title unset, but the
			// item is still added.
			if(shareItem.type == 3){
				dynamic.title = "育儿天地更新了";
			}else if(shareItem.type == 2){
				dynamic.title = "教师天地更新了";
			}
			dynamic.content = shareItem.title;
			dynamic.contentAlias = shareItem.title;
			dynamic.state = 0;
			dynamic.number = 1;
			dynamic.type = 1020;
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(dynamic, 0);
		}
	}
}
