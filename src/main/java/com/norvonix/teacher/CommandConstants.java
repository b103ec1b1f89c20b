/*
 * Int command codes, one per business line, numbered 10001 to 10007.
 * Constants.RESULT_OPERATION_TEXT through RESULT_ADD_ACCOUNT use the same seven numbers, so an int
 * alone does not tell which set it came from.
 */
package com.norvonix.teacher;

public class CommandConstants {

    /** Notice业务命令字 **/
    public static final int BUSINESS_NOTICE               = 10001;

    /** Course业务命令字 **/
    public static final int BUSINESS_COURSE               = 10002;

    /** 学生点评业务命令字 **/
    public static final int BUSINESS_COMMENT_STUDENT      = 10003;
    
    /** Homework业务命令字 **/
    public static final int BUSINESS_HOMEWORK    = 10004;

    /** cook业务命令字 **/
    public static final int BUSINESS_COOK        = 10005;
    
    /** Album业务命令字 **/
    public static final int BUSINESS_ALBUMN               = 10006;

    /** 留言业务命令字 **/
    public static final int BUSINESS_LEAVE_MESSAGE        = 10007;
}
