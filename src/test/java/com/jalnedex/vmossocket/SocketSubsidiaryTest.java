/*
 * Tests two SocketSubsidiary helpers: getConnectPath, which builds the server socket path and
 * creates its folder, and closeLog, which switches the library's log output on the vmossocket tag.
 * The log output is checked through Robolectric's ShadowLog.
 */
package com.jalnedex.vmossocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocketSubsidiaryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void connectPathCreatesItsFolderAndCloseLogSilencesTheLibrary() {
        // The server path is "/data/data/" + packageName: a name climbing back to / lands in tmp.
        String packageName = "../.." + tmp.getRoot().getAbsolutePath();
        String path = SocketSubsidiary.getInstance().getConnectPath(packageName, false);
        assertEquals("/data/data/" + packageName + "/osimg/socket/android/vmos_android_socket.tmp", path);
        // Only the folder is created, not the .tmp file named in the path.
        assertTrue(new File(tmp.getRoot(), "osimg/socket/android").isDirectory());

        SocketSubsidiary.getInstance().closeLog(true);
        // A null send only logs its empty-argument message, which gives a log line to look for;
        // closeLog(true) must suppress it and closeLog(false) must let it through.
        SocketSubsidiary.getInstance().getClient().sendData(null);
        assertFalse(logged("client_Socket发送参数为空！"));
        SocketSubsidiary.getInstance().closeLog(false);
        SocketSubsidiary.getInstance().getClient().sendData(null);
        assertTrue(logged("client_Socket发送参数为空！"));
    }

    /**
     * Searches the vmossocket tag's entries for an exactly equal message.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vmossocket")) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
