/*
 * Result callback for binding a service: the Messenger on success, or a failure notice.
 */
package com.jalnedex.vmossocket.dataService;

import android.os.Messenger;

/**
 * 绑定 SocketDataService 的结果
 */
public interface BindDataService {

    void bindServiceSucceed(Messenger messenger);

    void bindServiceFailed();
}
