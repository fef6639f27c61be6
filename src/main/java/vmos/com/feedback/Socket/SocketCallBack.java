/*
 * Callbacks for socket events: connection made, connection broken, and text received.
 */
package vmos.com.feedback.Socket;

public interface SocketCallBack {

    void connectSuc();

    void connectBreak();

    void getData(String s);

}
