/*
 * Hands out the shared server and client managers, builds socket file paths and starts a manager
 * on either a local socket path or an IP. The start methods call init with one of the path or IP
 * set and the other empty, then return the same manager without checking init's result.
 */
package com.jalnedex.vmossocket;

import com.jalnedex.vmossocket.util.LogUtils;

import java.io.File;

/**
 * 配置指定的工具参数
 */
public class SocketSubsidiary {

    private static class SingletonClassInstance {
        /**
         * The instance is created when getInstance first loads this holder class, and class
         * initialization makes that happen once.
         */
        private static final SocketSubsidiary manage = new SocketSubsidiary();
    }

    public static SocketSubsidiary getInstance() {
        return SingletonClassInstance.manage;
    }

    /**
     * 日志开关
     *
     * @param isClose
     */
    public void closeLog(boolean isClose) {
        LogUtils.initParam(isClose);
    }

    /**
     * 获取服务器
     */
    public SocketManagerListener getServer() {
        return SocketManagerListener.Impl.getSocketServiceManager(SocketManagerListener.SOCKET_SERVER_NAME);
    }

    /**
     * 获取客户端
     */
    public SocketManagerListener getClient() {
        return SocketManagerListener.Impl.getSocketServiceManager(SocketManagerListener.SOCKET_CLIENT_NAME);
    }

    /**
     * 获取连接文件的名称
     */
    public String getConnectName() {
        return "vmos_socket_vm";
    }

    /**
     * 获取路径
     *
     * @param packageName 包名
     */
    public String getConnectPath(String packageName, boolean isClient) {
        // Uses the default file name; for a client the packageName has no effect on the path.
        return getConnectPath(packageName, "vmos_android_socket.tmp", isClient);
    }

    public String getConnectPath(String packageName, String connectName, boolean isClient) {
        // For packageName "com.x" and connectName "s.tmp", a server gets
        // "/data/data/com.x/osimg/socket/android/s.tmp"; a client always gets the fixed directory
        // under /dev/socket.
        String path = "/data/data/" + packageName + "/osimg/socket/android/";
        if (isClient) {
            path = "/dev/socket/socket" + "/android/";
        }
        File fileDir = new File(path);
        // Only the directory is created if missing; the socket file itself is not made here.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return path + connectName;
    }

    /**
     * 启动服务器（USOCK 或者 网络端口）
     *
     * @param isPath 是否是USOCK 或者 网络端口
     * @param name   路径或者Ip
     */
    public SocketManagerListener startServer(boolean isPath, String name) {
        return startServer(getServer(), isPath, name);
    }

    public SocketManagerListener startServer(SocketManagerListener tempServer, boolean isPath, String name) {
        if (isPath) {
            // The server always gets the fixed socket name, and name fills the path slot or the IP
            // slot according to isPath.
            tempServer.init("server_socket_name", name,"");
        } else {
            tempServer.init("server_socket_name", "",name);
        }
        return tempServer;
    }

    /**
     * 启动客户端（USOCK 或者 网络端口）
     *
     * @param clientName 客户端名称(用于区分自己的)
     * @param isPath     是否是USOCK 或者 网络端口
     * @param name       路径或者Ip
     */
    public SocketManagerListener startClient(String clientName, boolean isPath, String name) {
        return startClient(getClient(), clientName, isPath, name);
    }

    public SocketManagerListener startClient(SocketManagerListener tempClient, String clientName, boolean isPath, String name) {
        if (isPath) {
            // clientName becomes the socketName given to init.
            tempClient.init(clientName, name ,"");
        } else {
            tempClient.init(clientName, "",name);
        }
        return tempClient;
    }

}
