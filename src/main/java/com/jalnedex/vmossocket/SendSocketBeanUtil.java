/*
 * Static factories that build outgoing SocketBeans from an action, a send target and optional
 * data. Overloads without an action id reuse the action as the id.
 */
package com.jalnedex.vmossocket;

import com.jalnedex.vmossocket.bean.SocketBean;

/**
 * 发送的消息
 */
public class SendSocketBeanUtil {

    public static SocketBean getSocketBean(int action, long action_id, String sendTarget) {
        SocketBean bean = new SocketBean();
        bean.setAction(action);
        bean.setAction_id(action_id);
        bean.setSendTarget(sendTarget);
        return bean;
    }

    public static SocketBean getSocketBean(int action, String sendTarget) {
        SocketBean bean = new SocketBean();
        bean.setAction(action);
        // The int action widens to the long id: getSocketBean(5, "server") gives action 5 and
        // action id 5.
        bean.setAction_id(action);
        bean.setSendTarget(sendTarget);
        return bean;
    }

    public static SocketBean getSocketBean(int action, long action_id, String sendTarget, Object data) {
        SocketBean bean = new SocketBean();
        bean.setAction(action);
        bean.setAction_id(action_id);
        bean.setSendTarget(sendTarget);
        // Data is stored as given; SocketOutputStream.sendAction turns non-string data into JSON
        // when it sends.
        bean.setData(data);
        return bean;
    }

    public static SocketBean getSocketBean(int action, String sendTarget, Object data) {
        SocketBean bean = new SocketBean();
        bean.setAction(action);
        bean.setAction_id(action);
        bean.setSendTarget(sendTarget);
        bean.setData(data);
        return bean;
    }

}
