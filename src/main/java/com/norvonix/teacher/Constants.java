/*
 * Shared codes and keys for the app: result codes, feed kinds, page request indexes, settings
 * keys, bundle keys, paging limits and picture limits. The final fields are compile-time constants
 * that the compiler copies into every class that reads them, so changing one means rebuilding its
 * users. The non-final static ints can instead be reassigned while the app runs, and every reader
 * then sees the new value. Several groups reuse the same small numbers. For example, 0 is at once
 * RESULT_OK, ALL_DYNAMIC, REQUEST_FORWARD_OLD, SELECT_BABY_SHOW and JSON_CODE_SUCCESS.
 */
package com.norvonix.teacher;

public class Constants {

    /** 业务线操作结果字段 */
    public static final int RESULT_OK                     = 0;

    public static final int RESULT_OPERATION_TEXT         = 10001;  // 纯文本成功
    public static final int RESULT_OPERATION_IMAGE        = 10002;  // 图片成功
    public static final int RESULT_OPERATION_VIDEO        = 10003;  // 视频成功
    public static final int RESULT_OPERATION_IMAGE_TAKE   = 10004;  // 拍照图片成功
    public static final int RESULT_OPERATION_VIDEO_TAKE   = 10005;  // 拍照视频成功
    public static final int RESULT_OPERATION_HEAD         = 10006;  // 修改头像成功

    public static final int RESULT_ADD_ACCOUNT            = 10007;  // 帐号成功
    public static final int RESULT_ADD_ANNOUNCE           = 10008;  // 公告成功
    public static final int RESULT_ADD_HOMEWORK           = 10009;  // 家庭作业成功
    public static final int RESULT_ADD_ALBUMN             = 10010;  // 添加相册成功
    public static final int RESULT_ADD_POINT              = 10011;  // 添加日持成长
    /** 动态的种类 */
    public static final int ALL_DYNAMIC                   = 0;     // 首页全部动态
    /**
     * Kind values are not contiguous: no constant here takes 2 or 4, and CLASS_POINT at 11 is the
     * largest.
     */
    public static final int ALBUMN_SCHOOL                 = 1;     // 相册中的校园照片
    public static final int CLASS_NOTICE                  = 3;     // 班级界面中的通知
    public static final int CLASS_COURSE                  = 5;     // 班级界面中的课程
    public static final int CLASS_COOK                    = 6;     // 班级界面中的食谱
    public static final int CLASS_SPACE                   = 7;     // 班级圈
    public static final int CLASS_ALBUMN                  = 8;     // 班级相册
    public static final int CLASS_HOMEWORK                = 9;     //家庭作业
    public static final int CLASS_ABSENCE                 = 10;    //请假
    public static final int CLASS_POINT                   = 11;    // 积分

    /** 消息回复的种类 */
    public static final int REPLY_GOOD                    = 1;
    /**
     * REPLY_GOOD and REPLY_COMMENT take 1 and 2, the same numbers as ALBUMN_SCHOOL, SIGN_IN and
     * SIGN_OUT, so a reply type must only be compared against this pair.
     */
    public static final int REPLY_COMMENT                 = 2;

    /** 页面的索引 */
    public static final int INFO_SCHOOL                   = 1001;
    public static final int INFO_CLASSINFO                = 1002;
    public static final int INFO_SINGLE_STUDENT            = 1004; // 单个学生的信息
    /**
     * LOGIN is the lowest index at 1000, though it is declared after 1001 and 1002, and the block
     * skips 1003. A new index has to be checked against the whole block to avoid a clash.
     */
    public static final int LOGIN                         = 1000;  // 登录
    public static final int GET_STUDENT_INOUT              = 1005; // 获取学生的出入时间
    public static final int SINGLE_STUDENT_INOUT           = 1006; // 获取单个学生的出入时间
    public static final int GET_STUDENT_PARENTS            = 1007; // 获取家长
    public static final int GET_TEACHER_ALLCLASS           = 1008; // 获取老师下所有班级
    public static final int GET_PARENTS_ALLSTUDENT         = 1009; // 获取家长下所有孩子
    public static final int ADD_PARENT                     = 1010; // 添加亲友
    public static final int MODIFY_HEAD                    = 1011; // 修改头像
    public static final int SIGN_INOUT                     = 1012; // 打卡
    public static final int SINGLE_STUDENTI_POINT          = 1013; // 获取学生日持成长
    public static final int TEACHER_CONNECT_TEACHER        = 1014; // 老师与老师聊天
    public static final int TEACHER_CONNECT_PARENTS        = 1015; // 老师与家长聊天
    public static final int PARENTS_CONNECT_TEACHER        = 1016; // 家长与老师聊天
    public static final int GET_LATEST_MESSAGE             = 1017; // 获取最新信息
    public static final int SEND_MESSAGE                   = 1018; // 发送消息
    public static final int DETAIL_COOK                    = 1019; // 食谱的详情
    public static final int GET_LATEST_SHARE               = 1020; // 获取最近的动态消息
    public static final int REPLY_MESSAGE                  = 1021; // 回复消息
    public static final int GET_SINGLE_REPLY               = 1022; // 获取单条回复信息

    /** 系统设置Key */
    public static final String SYSTEM_NET_STATE            = "netState";          // 网络状态
    public static final String SYSTEM_DEFAULT_TAIGET       = "defaultid";         // 默认选择孩子
    public static final String SYSTEM_DYNAMIC_LIST         = "dynamiclist";       // 记录首页动态表
    public static final String SYSTEM_USER_KEY            = "userinfo";
    public static final String SYSTEM_SCHOOL_KEY          = "school";
    public static final String SYSTEM_CLASS_KEY           = "class";
    public static final String SYSTEM_STUDENT_KEY          = "student";

    /** 选择孩子页的进入页面 */
    public static final int SELECT_BABY_SHOW               = 0;
    public static final int SELECT_BABY_MESSAGE            = 1;

    /** 加载数据方式 */
    public static final int REQUEST_FORWARD_OLD            = 0; // 加载旧数据
    /**
     * These two values choose the direction of a paged load, with PAGE_SIZE items per page; for
     * example, three pages of older data cover 30 items.
     */
    public static final int REQUEST_FORWARD_LATEST         = 1; // 加载最新数据

    /** 其他 */
    public static final int PAGE_SIZE                     = 10; // 每页加载数据条数
    /**
     * PIC_MAX_SIZE and PIC_MAX_SIZE_NEWS are separate picture limits, 9 and 20. Because they are
     * not final, either can be changed at run time without rebuilding the classes that read them.
     */
    public static int      PIC_MAX_SIZE                   = 9;  // 选择图片的最大数量
    public static int      PIC_MAX_SIZE_NEWS              = 20; // 选择图片的最大数量
    public static int      REPLY_MAX_SIZE                 = 10;

    /** 打卡 **/
    public static final int SIGN_IN  = 1;
    public static final int SIGN_OUT = 2;

    /** APP 类型 **/
    public static final int APP_MANAGER = 1;
    public static final int APP_TEACHER = 2;
    public static final int APP_PARENTS = 3;
    public static final int APP_COMMON  = 4;

    /**储存选择的bundle关键字**/
    public static final String KEY_STUDENT_ID        = "student_id";
    /**
     * Each string is the name under which a value is put into and read from an Intent or Bundle.
     * Sender and receiver must use the same constant, or the receiver finds nothing under its key.
     */
    public static final String KEY_GROUP_ID          = "group_id";
    public static final String KEY_SELECT_BABY       = "select_baby";
    public static final String KEY_POSITION          = "position";
    public static final String KEY_SELECT_IMAGE_LIST = "select_images";
    public static final String KEY_PATH              = "path";
    public static final String KEY_OPERATE_TYPE      = "operate_type";
    public static final String KEY_IMAGE_LIST        = "images";
    public static final String KEY_IMAGE_INDEX       = "index";

    /**
     * TYPE_OPERATE_PIC (1) and TYPE_OPERATE_HEAD (2), together with TYPE_OPERATE_ALL (0) below,
     * form one set of operation types, all of them non-final.
     */
    public static int TYPE_OPERATE_PIC = 1;
    public static int TYPE_OPERATE_HEAD = 2;

    /**
     * The "code" of a successful JSON reply, as LoadingActivity.parseVersionJson checks it.
     */
    public static int JSON_CODE_SUCCESS = 0;

    public static int TYPE_OPERATE_ALL = 0;
}
