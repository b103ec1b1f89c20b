/*
 * Holds in-memory caches for the app's lists: notice, cook, course, album, absence and homework
 * data in list-data objects, plus plain lists for points, sign records, share-info items and cook
 * details. Integer type codes pick the cache in addDynamicItem, clearDynamicData and
 * delDynamicItem, and the three switches do not cover the same codes. addDynamicItem sorts the
 * target right after each add, so per-type getters index into sorted data. The min and max id
 * getters scan the lists and fall back to 0. Several getters hand out the live lists, so callers
 * share state with this object.
 */
package com.norvonix.teacher.manager;

import com.norvonix.teacher.model.AbsenceItem;
import com.norvonix.teacher.model.AbsenceListData;
import com.norvonix.teacher.model.AlbumnListData;
import com.norvonix.teacher.model.ChatMsgEntity;
import com.norvonix.teacher.model.CookDetailData;
import com.norvonix.teacher.model.CookListData;
import com.norvonix.teacher.model.CourseListData;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.HomeWorkListData;
import com.norvonix.teacher.model.InoutItem;
import com.norvonix.teacher.model.NoticeListData;
import com.norvonix.teacher.model.ShareInfoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BusinessManager {
	private NoticeListData noticeData = new NoticeListData();
	private CookListData cookData = new CookListData();
	private CourseListData courseData = new CourseListData();
	private AlbumnListData albumnData = new AlbumnListData();
	private AbsenceListData absenceData = new AbsenceListData();
	private HomeWorkListData homeWorkData = new HomeWorkListData();
	/**
	 * Points items, type code 11, are kept in a plain list sorted with Collections.sort, which
	 * uses DynamicItem's own ordering.
	 */
	private List<DynamicItem> pointsdata = new ArrayList<DynamicItem>();
	private List<InoutItem> inoutItems = new ArrayList<InoutItem>();
	private List<ShareInfoItem> shareinfoItems = new ArrayList<ShareInfoItem>();
	private List<CookDetailData> cookDetails = new ArrayList<CookDetailData>();
	
	/**
	 * Public, and no method here touches it; callers add and read chat entries directly.
	 */
	public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();//聊天
	
	public void addCookDetail(CookDetailData item)
	{
		cookDetails.add(item);
	}
	
	public void addAbsenceData(AbsenceItem item) {
		absenceData.addDynamicItem(item);
	}
	
	/**
	 * shareinfoItems is never sorted in this class, so this is the first item in insertion order;
	 * null when the list is empty.
	 */
	public ShareInfoItem getLatestShareInfoItem() {
		if (!shareinfoItems.isEmpty())
			return shareinfoItems.get(0);
		return null;
	}
	
	public void sortAbsenceData() {
		absenceData.sort();
	}
	
	public void addSingleStudentInoutData(InoutItem item) {
		inoutItems.add(item);
	}
	
	public int getSingleStudentInoutCount() {
		return inoutItems.size();
	}
	
	public InoutItem getSingleStudentInout(int position) {
		return inoutItems.get(position);
	}
	
	public List<InoutItem> getSingleStudentInouts() {
		// Returns the cache list itself, so anything the caller adds or removes changes this
		// cache.
		return inoutItems;
	}
	
	public Long getMinCacheInout() {
		// Seeding with the first item's id lets the result go above 0; an empty list gives 0.
		// Example: ids 42, 17, 30 give a seed of 42 and a result of 17.
		Long minid = 0L;
		if (!inoutItems.isEmpty())
			minid = inoutItems.get(0).message_id;
		for (InoutItem item : inoutItems) {
			if (minid > item.message_id)
				minid = item.message_id;
		}
		return minid;
	}
	
	public void sortInout() {
		Collections.sort(inoutItems);
	}
	
	public void addDynamicItem(DynamicItem item, int type) {
		// Codes: 3 notices, 9 homework, 5 course, 6 cook, 7 and 8 both albums, 11 points. Any
		// other code is dropped without error, and each add re-sorts the whole target.
		switch (type) {
		case 3:
			noticeData.addDynamicItem(item);
			noticeData.sort();
			break;
		case 9:
			homeWorkData.addDynamicItem(item);
			homeWorkData.sort();
			break;
		case 5:
			courseData.addDynamicItem(item);
			courseData.sort();
			break;
		case 6:
			cookData.addDynamicItem(item);
			cookData.sort();
			break;
		case 7:
		case 8:
			albumnData.addDynamicItem(item);
			albumnData.sort();
			break;
		case 11:
			pointsdata.add(item);
			Collections.sort(pointsdata);
			break;
		}
	}
	
	public void clearDynamicData(int type) {
		switch (type) {
		case 3:
			noticeData.clearData();
			break;
		case 9:
			homeWorkData.clearData();
			break;
		case 5:
			courseData.clearData();
			break;
		case 6:
			cookData.clearData();
			break;
		case 7:
		case 8:
			albumnData.clearData();
			break;
		// Codes 10, 1005 and 1019 appear only in this switch; those caches are filled by
		// addAbsenceData, addSingleStudentInoutData and addCookDetail rather than addDynamicItem.
		case 10:
			absenceData.clearData();
			break;
		case 11:
			pointsdata.clear();
			break;
		case 1005:
			inoutItems.clear();
			break;
		case 1019:
			cookDetails.clear();
			break;
		}
	}
	
	public void delDynamicItem(long msgId, int type) {
		// Only the list-data caches for notices, homework, course, cook and albums have a branch
		// here; any other code, points (11) included, leaves every cache unchanged.
		switch (type) {
		case 3:
			noticeData.delDynamicItem(msgId);
			break;
		case 9:
			homeWorkData.delDynamicItem(msgId);
			break;
		case 5:
			courseData.delDynamicItem(msgId);
			break;
		case 6:
			cookData.delDynamicItem(msgId);
			break;
		case 7:
		case 8:
			albumnData.delDynamicItem(msgId);
			break;
		}		
	}
	
	public void sortNoticeData() {
		noticeData.sort();
	}
	
	public int getTongzhiDataCount() {
		return noticeData.getCount();
	}
	
	public DynamicItem getTongzhiData(int position) {
		return noticeData.getItem(position);
	}
	
	public int getTongzhiDataCurrentPage() {
		return noticeData.page.currentPage;
	}
	
	public int getTongzhiDataTotalCount() {
		return noticeData.page.total;
	}
	
	public Long getMinCacheTongzhi() {
		return noticeData.getMinId();
	}
	
	public void sortCookData() {
		cookData.sort();
	}
	
	public int getCookDataCount() {
		return cookData.getCount();
	}
	
	public DynamicItem getCookData(int position) {
		return cookData.getItem(position);
	}
	
	public int getCookDataCurrentPage() {
		return cookData.page.currentPage;
	}
	
	public int getCookDataTotalCount() {
		return cookData.page.total;
	}
	
	public int getCookDataTotalPage() {
		return cookData.page.getTotalPage();
	}
	
	public void sortCourseData() {
		courseData.sort();
	}
	
	public int getCourseDataCount() {
		return courseData.getCount();
	}
	
	public DynamicItem getCourseData(int position) {
		return courseData.getItem(position);
	}
	
	public int getCourseDataCurrentPage() {
		return courseData.page.currentPage;
	}
	
	public int getCourseDataTotalCount() {
		return courseData.page.total;
	}
	
	public int getCourseDataTotalPage() {
		return courseData.page.getTotalPage();
	}
	
	public void sortAlbumnData() {
		// Sorting first means notifyObtainImage is called in the new list order; items whose
		// head_url is null or empty are skipped.
		albumnData.sort();
		List<DynamicItem> dynamics = albumnData.getListData();
		for (DynamicItem item : dynamics) {
			if (item.head_url != null && !item.head_url.equals("")) {
				item.notifyObtainImage();
			}
		}
	}
	
	public int getAlbumnDataCount() {
		return albumnData.getCount();
	}
	
	public DynamicItem getAlbumnData(int position) {
		return albumnData.getItem(position);
	}
	
	public int getAlbumnDataCurrentPage() {
		return albumnData.page.currentPage;
	}
	
	public int getAlbumnDataTotalCount() {
		return albumnData.page.total;
	}
	
	public int getAlbumnDataTotalPage() {
		return albumnData.page.getTotalPage();
	}
	
	public ArrayList<DynamicItem> getAlbumns() {
		// Exposes albumnData's list field itself, not a copy.
		return albumnData.list;
	}
	
	public DynamicItem getDynamicByMsgid(long msgId) {
		return albumnData.getDynamicByMsgid(msgId);
	}
	
	public Long getMinAlbumn() {
		return albumnData.getMinAlbumn();
	}
	
	public int getCookDetailCount() {
		return cookDetails.size();
	}
	
	public CookDetailData getCookDetailData(int position) {
		return cookDetails.get(position);
	}
	
	/**
	 * Same value as getCookDetailCount, because cookDetails has no separate total.
	 */
	public int getCookDetailTotalCount() {
		return cookDetails.size();
	}
	
	public int getAbsenceCount() {
		return absenceData.getCount();
	}
	
	public AbsenceItem getAbsenceItem(int position) {
		return absenceData.getItem(position);
	}
	
	public Object updateAbsenceItem(int position, AbsenceItem item) {
        return absenceData.updateAbsenceItem(position, item);
    }
	
	public Long getMinCacheAbsence() {
		return absenceData.getMinId();
	}
	
	public AbsenceItem getMaxCacheAbsence() {
		return absenceData.getMaxItem();
	}
	
    public long getItemId(int position) {
        // The position doubles as the id; no stored message id is read.
        return position;
    }
    
    public void sortHomeWorkData() {
    	homeWorkData.sort();
    }
    
    public int getHomeWorkCount() {
        return homeWorkData.getCount();
    }

    public Object getHomeWorkItem(int position) {
        return homeWorkData.getItem(position);
    }

    public long getHomeWorkItemId(int position) {
        // Same as getItemId: the position is returned as the id.
        return position;
    }
    
    public Long getMinCacheHomework() {
    	return homeWorkData.getMinId();
    }
    
    public void sortPointData() {
		Collections.sort(pointsdata);
	}
	
	public int getpointCount() {
		return pointsdata.size();
	}
	
	public DynamicItem getpointData(int position) {
		return pointsdata.get(position);
	}
	
	public int getpointTotalCount() {
		return pointsdata.size();
	}
	
	public Long getMaxPoint() {
		// Starting at 0 means an empty list, or one whose ids are all 0 or below, returns 0.
		Long maxid = 0L;
		for (DynamicItem item : pointsdata) {
			if (item.message_id > maxid)
				maxid = item.message_id;
		}
		return maxid;
	}
	
	public Long getMinPoint() {
		// Seeds with the maximum, then lowers it: ids 5, 9, 2 give a seed of 9 and a result of 2;
		// an empty list gives 0.
		Long minid = getMaxPoint();
		for (DynamicItem item : pointsdata) {
			if (item.message_id < minid)
				minid = item.message_id;
		}
		return minid;
	}
	
	public DynamicItem getLatestPoint() {
		// Index 0 after the last sort, so which item this is follows DynamicItem's ordering.
		if (!pointsdata.isEmpty())
			return pointsdata.get(0);
		return null;
	}
	
	public InoutItem getLatestSignin() {
		// Takes the last element, while getLatestPoint and getLatestShareInfoItem take the first;
		// the order comes from insertion or the last sortInout.
		if (!inoutItems.isEmpty())
			return inoutItems.get(inoutItems.size() - 1);
		return null;
	}
	
	/**
	 * Duplicate detection goes through List.contains, so it rests on ShareInfoItem's equals.
	 */
	public void addShareInfoAllData(ShareInfoItem item) {
		// Replies that overlap (home screen and corner) bring the same article again.
		if (!shareinfoItems.contains(item))
			shareinfoItems.add(item);
	}
	
	public List<ShareInfoItem> getShareInfoAllData() {
		return shareinfoItems;
	}
	
	/**
	 * The list holds both kinds (type 2 教师天地, type 3 育儿天地); each corner reads its own.
	 */
	public List<ShareInfoItem> getShareInfoData(int type) {
		// Builds a new list on every call, so callers may change it without touching the cache;
		// order follows shareinfoItems.
		List<ShareInfoItem> items = new ArrayList<ShareInfoItem>();
		for (ShareInfoItem item : shareinfoItems) {
			if (item.type == type)
				items.add(item);
		}
		return items;
	}
	
	public int getShareInfoDataCount(int type) {
		return getShareInfoData(type).size();
	}
	
	public ShareInfoItem getShareinfoData(int type, int position) {
		// position indexes the filtered list, not shareinfoItems; the filter reruns on every call,
		// and an out-of-range position throws IndexOutOfBoundsException from ArrayList.get.
		return getShareInfoData(type).get(position);
	}
	
	/**
	 * Returns 0 when there is no item of this type or no id is above 0.
	 */
	public Long getMaxShareInfoData(int type) {
		Long maxid = 0L;
		for (ShareInfoItem item : getShareInfoData(type)) {
			if (item.messageid > maxid)
				maxid = item.messageid;
		}
		return maxid;
	}
	
	/**
	 * Same pattern as getMinCacheInout. It gives 0 only when there is no item of this type,
	 * otherwise the smallest messageid.
	 */
	public Long getMinShareInfoData(int type) {
		// Example: messageids 8, 3, 5 of this type give a seed of 8 and a result of 3.
		List<ShareInfoItem> items = getShareInfoData(type);
		Long minid = 0L;
		if (!items.isEmpty())
			minid = items.get(0).messageid;
		for (ShareInfoItem item : items) {
			if (item.messageid < minid)
				minid = item.messageid;
		}
		return minid;
	}
}
