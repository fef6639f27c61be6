/*
 * Holds the shared constants of a local-socket message protocol. These are the socket name to
 * connect to, tag strings that label each stream and receiver filter, method codes that mark a
 * message as a send or a request, and integer action codes that say what a message is about.
 * Nothing here runs; the client manager and its connection read these values when they open the
 * socket and build messages.
 */
package com.common.mysocket;

/**
 * As an annotation type, every member is implicitly public static final, so entries written
 * without modifiers are constants just like those that spell them out.
 */
public @interface SocketProtocol {
    /**
     * The client connects to this name directly for one app package; for any other package it is
     * the key looked up in the VM config properties to find the real socket name.
     */
    String SOCKET_NAME = "my_socket_vm";

    public static final String TAG_S_SOCKETINPUTSTREAM = "s_input";
    public static final String TAG_S_SOCKETOUTPUTSTREAM = "s_output";
    public static final String TAG_S_RECEIVERACTIONFILTER = "s_filter";

    /**
     * The client passes these c_ tags when it builds its input and output streams and when it
     * fetches its receiver filter.
     */
    public static final String TAG_C_SOCKETINPUTSTREAM = "c_input";
    public static final String TAG_C_SOCKETOUTPUTSTREAM = "c_output";
    public static final String TAG_C_RECEIVERACTIONFILTER = "c_filter";

    /**
     * sendAction and sendData stamp SEND on each message, while getData and registerAction stamp
     * GET and register a listener for the matching bean.
     */
    public static final int SOCKET_METHOD_SEND = 0;
    public static final int SOCKET_METHOD_GET = 1;
    public static final int SOCKET_METHOD_REBACK = 2;

    /**
     * Sent by SocketClientManager.init as the first message after a successful connect. Action
     * values must stay nonzero, because every client call rejects action 0 with a
     * RuntimeException.
     */
    int ACTION_CONTENT_SUCESS = 1;
    int ACTION_OUT_GET_INSTALL_APP = 2;
    int ACTION_OUT_GET_ORIENTATION = 3;
    int ACTION_OUT_LISTEN_ORIENTATION_CHANGED = 4;
    int ACTION_OUT_SEND_CROP = 5;

    /**
     * Codes 10001 to 10015 run in order; any new code must be checked against every group in this
     * interface, because no two constants here currently share a value.
     */
    int ACTION_SEND_CLICK = 10001;
    int ACTION_DRAG_ORDER_UPDATE = 10002;
    int ACTION_DRAG_ORDER_UPDATE_VIRTUAL = 10003;
    int ACTION_CLOSE_VIRTUAL_FLOATVIEW = 10004;
    int ACTION_OPEN_NOTIFICATION_APP = 10005;
    //如果是直接重启，需要重置分辨率
    int ACTION_RESET_RESOLUTION = 10006;
    int ACTION_GOOGLESUPPORT_RESTART = 10007;
    //删除贴纸资源文件
    int ACTION_DEL_STICKER_RESOURCES = 10008;
    //复制贴纸资源文
    int ACTION_COPY_STICKER_RESOURCES = 10009;
    //复制贴纸资源文后返回
    int ACTION_COPY_STICKER_RESOURCES_RESULT = 10010;
    //重置贴纸缩放
    int ACTION__FACERESOURCE_RESET_ORIGIN = 10011;
    //通知下载主题
    int ACTION_UPDATE_DOWNLOAD_STATE = 10012;
    //复制并黏贴桌面
    int ACTION_COPY_AND_PASTER = 10013;
    int ACTION_SHOW_FEEDBACK_MENU = 10014;
    //壁纸下载成功
    int ACTION_WALLPAPPER_DOWNLOAD_SUCCESS = 10015;

    /**
     * The small codes 10 to 19 are spread over the next lines out of numeric order, and 14 is not
     * taken by any constant.
     */
    int ACTION_SHOW_FLOATVIEW = 17;

    int ACTION_IN_GET_CONNECT_STATE = 18;
    int ACTION_OUT_SEND_CONNECT_STATE = 19;

    int ACTION_ADD_OR_DEL = 15;
    int ACTION_ADD_OR_DEL_VIRTUAL = 16;

    int ACTION_OUT_LISTEN_APP_UNINSTALL = 11;
    int ACTION_OUT_LISTEN_APP_INSTALL = 12;

    int ACTION_VIRTURAL_FLOATVIEW = 13;

    int ACTION_OUT_SEND_START_ACTIVITY = 10;

    //获取指定tag的app
    int  ACTION_GETAPP_WITH_TAG=2_0002;
    //唤起输入法
    int  ACTION_INPUT_METHOD_KEYBOARD=2_0003;
    //屏幕分辨或者状改变
    int  ACTION_SCREEN_ORIENTATION_CHANGED=0xfff1;
    //是否调试
    int  ACTION_TOGGLE_IS_DEBUG=0xfff2;
    /**
     * 0xfff4 is 65524; the 0xfff0 to 0xfff4 group, together with ACTION_INSTALLED_XPOSED at
     * 0xFFF3, uses each value in that range exactly once.
     */
    int  ACTION_OUT_SEND_SHARE=0xfff4;

     //提示 with phone
    int  ACTION_REQUIRE_PHONE_SHOW_HINT_MSG=0xfff0;

    //当前app的top activity
    int  ACTION_GET_VIRTUAL_TOP_ACTIVITY=0x264;

    /**
     * Codes 0x259 to 0x266 (601 to 614) form one unbroken run, with
     * ACTION_GET_VIRTUAL_TOP_ACTIVITY at 0x264 filling the gap between 0x263 and 0x265.
     */
    int ACTION_THROWING_SCREEN_FAIL = 0x259;
    int ACTION_THROWING_SCREEN_BROWSE = 0x25a;
    int ACTION_THROWING_SCREEN_CONNECT_FAIL = 0x25b;
    int ACTION_THROWING_SCREEN_BROWSE_FAIL = 0x25c;
    int ACTION_THROWING_SCREEN_ING = 0x25d;
    int ACTION_THROWING_SCREEN_SHOW_STOPTHROWING_BUTTON = 0x25e;
    int ACTION_THROWING_SCREEN_SEARCH_DATE = 0x25f;
    int ACTION_THROWING_SCREEN_CONNECT_SUCCESS = 0x260;
    int ACTION_THROWING_SCREEN_BUTTON_CLICK = 0x261;
    int ACTION_THROWING_SCREEN_CONNECT_DEVICE = 0x262;
    int ACTION_SHOW_CONNECT_VIEW = 0x263;

    //更换show wifi button
    int ACTION_SEND_SHOW_WIFIDIALOG = 0x265;
    //投屏抛出异常
    int ACTION_SEND_ABOUT_THROWING = 0x266;
    //投屏是否存活(发给server)
    int ACTION_THROWSCREEN_STATE=0x1FC;
    //通知结果安装
    int  ACTION_INSTALLED_XPOSED=0xFFF3;


    //face beauty 相关的
    int ACTION_FACE_LISTEN_ONMUSICFILTERTIME = 0x3E9;
    //美颜风格
    int ACTION_FACE_LISTEN_ONEFFECTSELECTED = 0x3EA;
    //美颜级别
    int ACTION_FACE_LISTEN_ONFILTERLEVELSELECTED = 0x3EB;
    /**
     * The face codes cover 0x3E9 (1001) through 0x40e (1038) with no gaps.
     */
    int ACTION_FACE_LISTEN_ONFILTERNAMESELECTED = 0x3EC;
    int ACTION_FACE_LISTEN_ONSKINDETECTSELECTED = 0x3ED;
    int ACTION_FACE_LISTEN_ONHEAVYBLURSELECTED = 0x3EE;
    int ACTION_FACE_LISTEN_ONBLURLEVELSELECTED = 0x3EF;
    int ACTION_FACE_LISTEN_ONCOLORLEVELSELECTED = 0x3F0;
    int ACTION_FACE_LISTEN_ONREDLEVELSELECTED = 0x3F1;
    int ACTION_FACE_LISTEN_ONEYEBRIGHTSELECTED = 0x3F2;
    int ACTION_FACE_LISTEN_ONTOOTHWHITENSELECTED = 0x3F3;
    int ACTION_FACE_LISTEN_ONEYEENLARGESELECTED = 0x3F4;
    int ACTION_FACE_LISTEN_ONCHEEKTHINNINGSELECTED = 0x3F5;
    int ACTION_FACE_LISTEN_ONINTENSITYCHINSELECTED = 0x3F6;
    int ACTION_FACE_LISTEN_ONINTENSITYFOREHEADSELECTED = 0x3F7;
    int ACTION_FACE_LISTEN_ONINTENSITYNOSESELECTED = 0x3F8;
    int ACTION_FACE_LISTEN_ONINTENSITYMOUTHSELECTED = 0x3F9;
    int ACTION_FACE_LISTEN_ONCHEEKNARROWSELECTED = 0x3FA;
    int ACTION_FACE_LISTEN_ONCHEEKSMALLSELECTED = 0x3FB;
    int ACTION_FACE_LISTEN_ONCHEEKVSELECTED = 0x3FC;

    int ACTION_FACE_LISTEN_ONMAKEUPSELECTED = 0x3FD;
    int ACTION_FACE_LISTEN_ONMAKEUPLEVELCHANGED = 0x3FE;
    int ACTION_FACE_LISTEN_ONMAKEUPBATCHSELECTED = 0x3FF;
    int ACTION_FACE_LISTEN_ONMAKEUPOVERALLLEVELCHANGED = 0x400;
    int ACTION_FACE_LISTEN_ONLIGHTMAKEUPBATCHSELECTED = 0x401;
    int ACTION_FACE_LISTEN_ONLIGHTMAKEUPOVERALLLEVELCHANGED = 0x402;

    int ACTION_OUT_SEND_SHOW_FACE = 0x403;
    int ACTION_OUT_SEND_HIDE_FACE = 0x404;

    /**
     * The click codes 0x405 to 0x40e are listed out of numeric order, but each value in that range
     * appears once.
     */
    int ACTION_FACE_LISTEN_ONCLICK_DAOJUTIEZHI = 0x407;
    int ACTION_FACE_LISTEN_ONCLICK_MEIYAN=0x405;

    int ACTION_FACE_LISTEN_ONCLICK_MEIZHUANG=0x406;
    int ACTION_FACE_LISTEN_ONCLICK_HUANLIAN=0x409;

    int ACTION_FACE_LISTEN_ONCLICK_SHOW_BEAUTY = 0x40e;

    int ACTION_FACE_LISTEN_ONCLICK_SHOW_MENU=0x40b;
    int ACTION_FACE_LISTEN_ONCLICK_SHOW_STYLE_MAKEUP=0x40c;
    int ACTION_FACE_LISTEN_ONCLICK_SHOW_STYLE_FILTER=0x40d;
    int ACTION_FACE_LISTEN_ONCLICK_ARMJ=0x408;
    int ACTION_FACE_LISTEN_ONCLICK_HAHAJING=0x40a;

    /**
     * 0x3E8 is 1000, one below the first face code 0x3E9.
     */
    int FACE_LISTEN = 0x3E8;
}
