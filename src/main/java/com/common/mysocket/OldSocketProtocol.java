/*
 * Declares string constants used as message action names between the client and server sides; as
 * interface fields, they are public, static and final whether or not this is written out.
 */
package com.common.mysocket;

public interface OldSocketProtocol {

    ///客户端 发送给服务器端的数据
    ///是否播放广告开始
    //是否能播放广告
    public static final String ACTION_AD_IS_OK = "action_ad_is_ok";
    //打开根界面请求广告
    public static final String ACTION_OPEN_ROOT_REQUEST_AD = "action_open_root_request_ad";
    //关闭根界面的事件
    public static final String ACTION_CLOSE_ROOT = "action_close_root";
    ///服务器端 发送给服务器端的数据
    //是否获取电话状态
    public static final String ACTION_GET_READ_PHONE_STATE_PERMISS_ON = "ACTION_GET_READ_PHONE_STATE_PERMISS_ON";
    //请求获取电话状态权限
    public static final String ACTION_SEND_REQUEST_READ_PHONE_STATE_PERMISS_ON = "ACTION_SEND_REQUEST_READ_PHONE_STATE_PERMISS_ON";
    //关闭根界面的事件
    public static final String ACTION_ROOT_PAGE_DESTORY = "action_root_page_destory";
}
