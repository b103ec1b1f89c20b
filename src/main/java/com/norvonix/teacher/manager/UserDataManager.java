/*
 * Holds the current session's data in one shared instance: the user, school, class, selected
 * student, student list, teacher and guardian lists, and two managers. Every field starts as an
 * empty object, so a getter returns non-null until a setter stores null. restoreRememberedUser
 * refills the user, school and class, plus the student for the parent role, from objects saved
 * through ShareUtil. clearAllData empties the three lists in place. clearInstance discards the
 * whole instance, so the next getInstance builds fresh defaults.
 */
package com.norvonix.teacher.manager;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.StudentListData;
import com.norvonix.teacher.model.TeacherItem;
import com.norvonix.teacher.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 用户数据管理类
 */
public class UserDataManager {
	private static UserDataManager instance = null;
	private User user = new User();
	private School school = new School();
	private ClassItem classiterm = new ClassItem();
	private StudentItem studentiterm = new StudentItem();
	private StudentListData studentListData = new StudentListData();
	/**
	 * The getters return these live lists, so callers change them directly, and clearAllData
	 * empties the same objects they hold.
	 */
	private List<TeacherItem> teacherListData = new ArrayList<TeacherItem>();
	private List<TeacherItem> guardianListData = new ArrayList<TeacherItem>();
	/**
	 * Exposed through getDynamicContainer, separately from the dynamicManager below.
	 */
	private BusinessManager dynamicContainer = new BusinessManager();
	private DynamicManager dynamicManager = new DynamicManager();

	private UserDataManager() 
	{

	}

	public DynamicManager getDynamicManager() {
		return dynamicManager;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	public ClassItem getClassiterm() {
		return classiterm;
	}

	public void setClassiterm(ClassItem classiterm) {
		this.classiterm = classiterm;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	public StudentItem getStudentiterm() {
		return studentiterm;
	}

	public void setStudentiterm(StudentItem studentiterm) {
		this.studentiterm = studentiterm;
	}

	public List<TeacherItem> getTeacherListData() {
		return teacherListData;
	}
	
	public List<TeacherItem> getGuardianListData()
	{
		return guardianListData;
	}

	public StudentListData getStudentListData() {
		return studentListData;
	}
	
	public int getStudentListSize()
	{
	  return studentListData.getCount();
	}
	
	public BusinessManager getDynamicContainer() {
		return dynamicContainer;
	}

	/**
	 * After clearInstance this builds a new instance. Anyone still holding the old one keeps its
	 * data.
	 */
	public static UserDataManager getInstance() {
		if (instance == null) {
			instance = new UserDataManager();
		}
		return instance;
	}
	
	/**
	 * Logout: the next account starts from a new instance, with nothing of this one's in memory.
	 */
	public static void clearInstance() {
		instance = null;
	}

	/**
	 * 记住用户时恢复用户、学校、班级（家长版本还有孩子），返回是否记住用户
	 */
	public boolean restoreRememberedUser() {
		// The user is read first. The other keys are read only when a user was saved with
		// isRemember set. Otherwise the method returns false and changes nothing.
		User user = (User) ShareUtil.getInstance().getObject(Constants.SYSTEM_USER_KEY);
		if(user != null && user.isRemember){//如果记住用户......
			setUser(user);
			School school = (School) ShareUtil.getInstance().getObject(Constants.SYSTEM_SCHOOL_KEY);
			// If getObject gives null for this key, that null replaces the default empty object.
			setSchool(school);
			ClassItem classitem = (ClassItem) ShareUtil.getInstance().getObject(Constants.SYSTEM_CLASS_KEY);
			setClassiterm(classitem);
			// A student is restored only in the parent role. In the other roles the student field
			// keeps its current value.
			if(Constants.APP_PARENTS == Macro.getCurrentAppRole()){//如果是家长版本
				StudentItem studentitem = (StudentItem) ShareUtil.getInstance().getObject(Constants.SYSTEM_STUDENT_KEY);
				setStudentiterm(studentitem);
			}
			return true;
		}
		return false;
	}
	
	/*以后在加其他的数据的时候，直接到这里来修改。*/
	public void clearAllData()
	{	
	  // Only the three lists are emptied. The user, school, class, student and both managers keep
	  // their values.
	  studentListData.clearData();
	  teacherListData.clear();
	  guardianListData.clear();
	}
	
}
