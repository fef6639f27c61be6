/*
 * Shared string constants: keys for floating-window features, package names of apps the program
 * refers to, broadcast action names passed between apps, and click-event keys for the floating
 * window.
 */
package com.common.utils;

/**
 * Interface fields are implicitly public static final, so these compile-time constants are inlined
 * into the classes that use them; after a value changes, those classes must be rebuilt.
 */
public interface FloatContant {

    String MAINSCREEN = "mainscreen";//  首页主屏幕
    String MORETASK = "moretask";//  多任务
    String NOTICEBAR = "noticebar";//  通知栏
    String FLOATVIEW = "floatview";//  浮窗
    String ADDAPP = "addapp";//  添加应用
    String SETTINGS_APK = "com.galtator.setting";
    String JIETU = "jietu";//  截图
    String THROWSCREEN = "throw_screen";//投屏
    String FANHUI = "fanhui";//返回箭头
    String GUANJI = "guanji";//关机
    String ADDFUNCTION = "addfunction";//添加功能
    String RESETFENBIANLV = "resetfenbianlv";//设置分辨率
    String FEEDBACK = "feedback";//反馈截图
    String WEB_APK = "com.android.browser";
    String OUTGUANJI = "outguanji";//三方关机
    String FILE_APK = "vmos.com.file";
    String FANHUIPHONE = "fanhuiphone";//返回样式，手机样式
    String LUPIN = "lupin";//录屏
    String QUANPIN = "fullscreen";//全屏
    String SHENGYIN = "shengyin";//声音设置
    String launcher1 = "ch.deletescape.lawnchair";
    String launcher2 = "ch.deletescape.lawnchair.plah";
    String launcher3 = "ch.deletescape.lawnchair.ci";
    String CALL_PHONE = "com.android.dialer";


    //----------------------------------------------ipc action
    String ACTION_THROW_SCREEN_RECEIVER = "com.galtator.setting.receiver.ThrowingReceiver";
    /**
     * An intent action matches only on the exact string, so these must equal the values used by
     * the other side.
     */
    String ACTION_SEND_THROWING_FROM_SETTINGS = "com.rennevel.receiver.SettingSendAboutThrowingReceiver";
    String ACTION_OPEN_CLOSE_MIRROR = "com.galtator.mirror.receiver";

    //----------------------------------------------悬浮窗点击事件
    String CLICK_PLAY = "play";
    String CLICK_RETRY = "retry";
    String CLICK_CANCLE = "cancel";
    String CLICK_STOPTHROW = "stopthrow";
    String CLICK_THROWFAIL = "throwfail";
    String CLICK_CONNECTFAIL = "connectfail";
    String CLICK_OPEN_WIFI = "openwifi";


}
