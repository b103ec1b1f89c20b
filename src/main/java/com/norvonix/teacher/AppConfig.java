/*
 * Process-wide static settings, some seeded from Macro and Constants when the class loads, others
 * filled in while the app runs.
 */
package com.norvonix.teacher;

import com.norvonix.teacher.common.util.Macro;

public class AppConfig {

    public static int phoneType = Macro.getCurrentAppRole();

    /**
     * Copied once when AppConfig loads, so a later change to Constants.PIC_MAX_SIZE does not reach
     * this field.
     */
    public static int max_pic = Constants.PIC_MAX_SIZE;

    public static final String SIGN_KEY = "3f414bc639132e0e4b06bb4da18523a1";
    
    /** 屏幕密度 */
    public static float density;

    public static boolean notiGrow = false;//成长列表push消息

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static String cookie;
}
