/*
 * Parcelable carrier for one socket request or response as it crosses processes through intents,
 * Messengers and broadcasts. It mirrors the fields of SocketBean but keeps the payload as a
 * String: the SocketBean constructor turns a non-String payload into JSON with GsonUtil, and
 * getSocketBean rebuilds a SocketBean<String> from it. packageName exists only on this side; it
 * names the caller for reply routing in ServerSocketConnect and is never copied to or from
 * SocketBean. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.jalnedex.vmossocket.dataService;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.GsonUtil;

public class ServiceSocketBean implements Parcelable , Cloneable{

    private int action;
    /**
     * A value of 0 makes ServerSocketConnect.addReceiver key the reply by action instead.
     */
    private long action_id;
    /**
     * SocketDataService treats 1 as a request expecting a reply and any other value as a plain
     * send.
     */
    private int method;
    /**
     * Payload as text; null when the source SocketBean had no data or its JSON conversion threw.
     */
    private String data;
    private String connectName, sendTarget;
    private boolean isGSON;
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getAction_id() {
        return action_id;
    }

    public void setAction_id(long action_id) {
        this.action_id = action_id;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getConnectName() {
        return connectName;
    }

    public void setConnectName(String connectName) {
        this.connectName = connectName;
    }

    public String getSendTarget() {
        return sendTarget;
    }

    public void setSendTarget(String sendTarget) {
        this.sendTarget = sendTarget;
    }

    public boolean isGSON() {
        return isGSON;
    }

    public void setGSON(boolean GSON) {
        isGSON = GSON;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both methods together.
     */
    protected ServiceSocketBean(Parcel in) {
        action = in.readInt();
        action_id = in.readLong();
        method = in.readInt();
        data = in.readString();
        connectName = in.readString();
        sendTarget = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads back as true.
        isGSON = in.readByte() != 0;
        packageName = in.readString();
    }

    public ServiceSocketBean() {

    }

    /**
     * packageName stays null on beans built here.
     */
    public ServiceSocketBean(SocketBean bean) {
        this.action = bean.getAction();
        this.action_id = bean.getAction_id();
        this.method = bean.getMethod();
        if (bean.getData() != null) {
            // A String payload is stored as is, so "abc" stays "abc", while any other object
            // becomes its JSON text.
            if (bean.getData() instanceof String) {
                data = String.valueOf(bean.getData());
            }else {
                try {
                    data = GsonUtil.GsonString(bean.getData());
                }catch (Exception ee){
                    ee.printStackTrace();
                }
            }
        }
        this.connectName = bean.getConnectName();
        this.sendTarget = bean.getSendTarget();
        this.isGSON = bean.isGSON();
    }

    public SocketBean<String> getSocketBean() {
        SocketBean<String> beanData = new SocketBean<>();
        beanData.setAction(action);
        beanData.setAction_id(action_id);
        beanData.setMethod(method);
        beanData.setData(data);
        beanData.setSendTarget(sendTarget);
        beanData.setConnectName(connectName);
        // The flag is set to true here whatever the stored isGSON field holds, and packageName is
        // not carried over.
        beanData.setGSON(true);
        return beanData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeLong(action_id);
        dest.writeInt(method);
        dest.writeString(data);
        dest.writeString(connectName);
        dest.writeString(sendTarget);
        dest.writeByte((byte) (isGSON ? 1 : 0));
        dest.writeString(packageName);
    }

    /**
     * Bundle.getParcelable uses this CREATOR to rebuild the bean on the receiving side.
     */
    public static final Creator<ServiceSocketBean> CREATOR = new Creator<ServiceSocketBean>() {
        @Override
        public ServiceSocketBean createFromParcel(Parcel in) {
            return new ServiceSocketBean(in);
        }

        @Override
        public ServiceSocketBean[] newArray(int size) {
            return new ServiceSocketBean[size];
        }
    };

    @Override
    public ServiceSocketBean clone() {
        ServiceSocketBean copy = null;
        try{
            copy = (ServiceSocketBean) super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

}
