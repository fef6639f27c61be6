/*
 * Checks that SettingUtil and VMProperUtil settings round-trip through their property files, and
 * that DeviceUtil derives and keeps a device id. It also checks that NativeUtils detects a mapped
 * library through the process memory map, that NavigationbarUtils picks its setting by brand, and
 * a few date, collection and resource helpers. Settings persist in files, so tests can see each
 * other's writes; missingOrOtherValues removes keys first so its defaults are not masked. vmosProp
 * writes into VMProperUtil.CONFIG_PATH, where the brand, release and navigation-bar getters read
 * their values. Robolectric shadows supply the build brand and the Settings tables.
 */
package com.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.common.R;
import com.common.base.BaseApplication;
import com.common.beans.fileshare.ShareFileStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** Settings in the property files the code names, device and system helpers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDeviceTest {

    /**
     * Root for paths that must not exist and for the mapped library file; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes one key into the CONFIG_PATH property file, the source of the brand, release and
     * navigation-bar getters.
     */
    private static void vmosProp(String key, String value) {
        VMProperUtil.writeDateToLocalFile(VMProperUtil.CONFIG_PATH, key, value);
    }

    @Test
    public void settingsRoundTripThroughTheirFiles() {
        SettingUtil.setFaceEnble(false);
        assertFalse(SettingUtil.getFaceEnble(true));
        SettingUtil.setFaceEnble(true);
        assertTrue(SettingUtil.getFaceEnble(false));
        SettingUtil.setButtonStyle(SettingUtil.SETTING_BUTTION_STYLE2);
        assertEquals(SettingUtil.SETTING_BUTTION_STYLE2, SettingUtil.getButtonStyle(SettingUtil.SETTING_BUTTION_STYLE1));
        SettingUtil.saveRecommendUrl("https://example.org/recommend");
        assertEquals("https://example.org/recommend", SettingUtil.getRecommendUrl());
        // Proves the preceding writes landed in a real file at SETTING_PATH.
        assertTrue(new File(SettingUtil.SETTING_PATH).isFile());

        SettingUtil.setShareFileInfo("{\"name\":\"a.txt\"}");
        assertEquals("{\"name\":\"a.txt\"}", SettingUtil.getShareFileInfo());
        SettingUtil.removeShareFileInfo();
        // After removal the getter returns null, not an empty string.
        assertNull(SettingUtil.getShareFileInfo());

        SettingUtil.setShareFileStatus(Collections.singletonList(new ShareFileStatus("/sdcard/a.txt", 3, true)));
        SettingUtil.addShareFileStatus(new ShareFileStatus("/sdcard/b.txt", 5, false));
        // The status is stored as a JSON array; add appends to the list set just before, so a.txt
        // comes first and b.txt second.
        List<ShareFileStatus> status = JSON.parseArray(SettingUtil.getShareFileStatus(), ShareFileStatus.class);
        assertEquals(2, status.size());
        assertEquals("/sdcard/a.txt", status.get(0).getFilePath());
        assertTrue(status.get(0).isCopied());
        assertEquals(5, status.get(1).getFileOriginLength());
        SettingUtil.removeShareFileStatus();
        assertNull(SettingUtil.getShareFileStatus());

        SettingUtil.setIsDebug2Config(false);
        // setIsDebug2Config writes the text false under toggle_debug_key in a separate prop file,
        // read back here directly.
        assertEquals("false", VMProperUtil.getConfigProperties("/data/data/com.galtator.app/osimg/r/ot01/toggle_debug.prop", "toggle_debug_key"));
        assertTrue(SettingUtil.isDebug()); // a debug build is always debug

        SettingUtil.closeRoot();
        assertTrue(SettingUtil.isCloseRoot());
        SettingUtil.openRoot();
        assertFalse(SettingUtil.isCloseRoot());
        SettingUtil.openAdb();
        assertTrue(SettingUtil.isOpenAdb());
        SettingUtil.closeAdb();
        assertFalse(SettingUtil.isOpenAdb());

        // A value of 1 reads as right and not left; the next test shows 0 reads as left and 2 as
        // neither.
        vmosProp("ro.navigationbar", "1");
        assertTrue(SettingUtil.isNavigationBarRight());
        assertFalse(SettingUtil.isNavigationBarLeft());

        vmosProp("ro.product.brand", "HONOR");
        vmosProp("ro.build.version.release", "10.0.1");
        assertEquals("HONOR", SettingUtil.getBrand());
        assertEquals("10.0.1", SettingUtil.getVersionRelease());
        // The next test shows a release of 9, or a different brand with release 10, both give
        // false.
        assertTrue(SettingUtil.isHuewei10());
    }

    @Test
    public void missingOrOtherValues() {
        // Removing both keys makes the getters fall back to the defaults passed in, whatever
        // earlier tests stored.
        VMProperUtil.removeDateToLocalFile(SettingUtil.SETTING_PATH, SettingUtil.SETTING_FACE_KEY);
        VMProperUtil.removeDateToLocalFile(SettingUtil.SETTING_PATH, SettingUtil.SETTING_BUTTON_STYLE_KEY);
        assertTrue(SettingUtil.getFaceEnble(true));
        assertEquals("dflt", SettingUtil.getButtonStyle("dflt"));
        // A property file that does not exist yields null rather than an exception.
        assertNull(VMProperUtil.getConfigProperties(tmp.getRoot() + "/none/x.prop", "k"));

        // The overload without a path writes where isNavigationBarLeft reads, and the value 0
        // counts as left.
        VMProperUtil.writeDateToLocalFile("ro.navigationbar", "0");
        assertEquals("0", VMProperUtil.getConfigProperties("ro.navigationbar"));
        assertTrue(SettingUtil.isNavigationBarLeft());
        vmosProp("ro.navigationbar", "2");
        assertFalse(SettingUtil.isNavigationBarLeft() || SettingUtil.isNavigationBarRight());

        vmosProp("ro.product.brand", "huawei");
        vmosProp("ro.build.version.release", "9");
        assertFalse(SettingUtil.isHuewei10());
        vmosProp("ro.product.brand", "Xiaomi");
        vmosProp("ro.build.version.release", "10");
        assertFalse(SettingUtil.isHuewei10());
    }

    @Test
    public void deviceAndSystemHelpers() throws Exception {
        DeviceUtil.mImei = null; // forget the id that another test saved
        // Clearing the stored id too forces getOrderIdByUUId to derive a new one from the UUID.
        SharedPreferencesUtil.getInstance().putStringValue(DeviceUtil.KEY_MYIEMI, "");
        String uuid = DeviceUtil.getUUID();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, DeviceUtil.getUUID());
        assertEquals(uuid, SharedPreferencesUtil.getInstance().getString("sp_uuid"));
        String order = DeviceUtil.getOrderIdByUUId();
        // The derived order id is 16 digits that start with 1 to 8; the id itself serves as the
        // failure message.
        assertTrue(order, order.matches("[1-8]\\d{15}"));
        DeviceUtil.mImei = null; // as after a restart: the stored id comes back
        assertEquals(order, DeviceUtil.getOrderIdByUUId());
        // KEY_MYIEMI in shared preferences is where that stored id is kept.
        assertEquals(order, SharedPreferencesUtil.getInstance().getString(DeviceUtil.KEY_MYIEMI));

        // With no matching file mapped, isInVMOS is false and the package name is null.
        assertFalse(NativeUtils.isInVMOS());
        assertNull(NativeUtils.getVMOSPackageName());
        // The package name returned below is the directory between android/data/ and
        // /files/nativelibs in this path.
        File lib = new File(tmp.getRoot(), "android/data/com.galtator.pro/files/nativelibs/0927/libc.so");
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), new byte[]{0x7f});
        try (FileChannel channel = FileChannel.open(lib.toPath(), StandardOpenOption.READ)) {
            MappedByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, 0, 1); // now in /proc/self/maps
            assertTrue(NativeUtils.isInVMOS());
            assertEquals("com.galtator.pro", NativeUtils.getVMOSPackageName());
            // Reading the buffer after the checks keeps it reachable, so the mapping stays in
            // place while they run.
            assertEquals(0x7f, mapped.get(0));
        }

        // With the brand set to BRAND_XIAOMI, the right-side check reads the System setting stored
        // under KEY_XIAOMI_NAVIGATION.
        ShadowBuild.setBrand(NavigationbarUtils.BRAND_XIAOMI);
        ContentResolver cr = BaseApplication.getInstance().getContentResolver();
        Settings.System.putString(cr, NavigationbarUtils.KEY_XIAOMI_NAVIGATION, NavigationbarUtils.VALUE_XIAOMI_NAVIGATION_RIGHT);
        assertTrue(NavigationbarUtils.isNavigationVitualRight(BaseApplication.getInstance()));

        TimeZone zone = TimeZone.getDefault();
        // UTC fixes the formatted output; the finally restores the old zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 90 gives 00:01:30, so getDateStrByTimeMillis takes seconds, while getDateStr takes
            // milliseconds: 90 000 ms formats as 01:30.
            assertEquals("1970-01-01 00:01:30", DateUtil.getDateStrByTimeMillis(90));
            assertEquals("01:30", DateUtil.getDateStr(90_000, "mm:ss"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(EmptyUtils.isListNullOrEmpty(null));
        assertFalse(EmptyUtils.isCollectionsNullOrEmpty(Arrays.asList(1)));
        assertEquals("确定", ResourceUtil.getText(BaseApplication.getInstance(), R.string.common_sure).toString());
    }

    @Test
    public void saveImeiKeepsOnlyFullIds() {
        // Only the 15-digit id is kept and the 5-digit one is ignored, so after clearing the cache
        // the first id is the one read back.
        DeviceUtil.saveImei("123456789012345");
        DeviceUtil.saveImei("12345");
        DeviceUtil.mImei = null;
        assertEquals("123456789012345", DeviceUtil.getOrderIdByUUId());
        // A null context and a resource id of 0 both give empty text rather than throwing.
        assertEquals("", ResourceUtil.getText(null, R.string.common_sure).toString());
        assertEquals("", ResourceUtil.getText(BaseApplication.getInstance(), 0).toString());
    }

    @Test
    public void navigationRightPerBrand() {
        ContentResolver cr = BaseApplication.getInstance().getContentResolver();
        // Each brand reads its own Settings table and key; one brand gets a left value so it must
        // report false.
        Settings.Global.putInt(cr, NavigationbarUtils.KEY_SAMSUNG_NAVIGATION, NavigationbarUtils.VALUE_SAMSUNG_NAVIGATION_RIGHT);
        Settings.Secure.putInt(cr, NavigationbarUtils.KEY_OPPO_NAVIGATION, NavigationbarUtils.VALUE_OPPO_NAVIGATION_LEFT);
        Settings.Secure.putString(cr, NavigationbarUtils.KEY_VIVO_NAVIGATION, NavigationbarUtils.VALUE_VIVO_NAVIGATION_RIGHT);
        Settings.System.putInt(cr, NavigationbarUtils.KEY_HONOR_NAVIGATION, NavigationbarUtils.VALUE_HONOR_NAVIGATION_RIGHT_2);
        Settings.System.putString(cr, NavigationbarUtils.KEY_360_NAVIGATION, NavigationbarUtils.VALUE_360_NAVIGATION_LEFT);
        // Brands with a left value or with nothing set here are expected to report false.
        String[][] cases = {{"samsung", "true"}, {"OPPO", "false"}, {"vivo", "true"}, {"HONOR", "true"},
                {"360", "false"}, {"Lenovo", "false"}, {"Nokia", "false"}};
        for (String[] c : cases) {
            ShadowBuild.setBrand(c[0]);
            // The brand serves as the failure message, so a wrong case is named in the report.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), NavigationbarUtils.isNavigationVitualRight(BaseApplication.getInstance()));
        }
    }
}
