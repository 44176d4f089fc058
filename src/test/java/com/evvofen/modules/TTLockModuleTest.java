/*
 * Exercises TTLockModule end to end through Start. Text lines set permissions and Bluetooth and
 * advertise locks, and JS calls scan, initialise and operate them. Tests then read the callback
 * arguments, events and log lines printed back. Most tests begin with initialisedLock, which runs
 * the whole grant, scan and initLock sequence for a fresh address and returns the lock's lockData
 * and lockMac as JSON members. The call helper wraps such members, plus any extra fields, into the
 * options object. The answer and result helpers pick the last callback's arguments out of the
 * printed lines.
 */
package com.evvofen.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvofen.Start;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTLockModuleTest {
    /**
     * The message a lock call gets while the service is stopped or not yet prepared.
     */
    private static final String NOT_AVAILABLE = "蓝牙不可用，可能没进行初始化操作";
    /**
     * The message for lockData that does not belong to the lock, or belonged to it before a reset.
     */
    private static final String INVALID_KEY = "钥匙无效(锁可能被重置)";
    /** The stand-in's locks live as long as the JVM: each test takes addresses of its own. */
    private static int addresses = 0;

    /**
     * Launched afresh before each test by launch().
     */
    private Start app;

    @Before
    public void launch() {
        app = Start.launch();
    }

    /**
     * While Bluetooth is off, the result is false and the module also starts the REQUEST_ENABLE
     * activity. The "bluetooth on" line turns the adapter on and sends the state broadcast.
     */
    @Test
    public void checkBluetoothEnabledAsksToTurnBluetoothOnWhileItIsOff() throws JSONException {
        List<String> off = app.play("TTLockModule.checkBluetoothEnabled()");
        assertFalse(result(off).getBoolean("isBluetoothEnabled"));
        assertTrue(off.contains("{\"activity\":{\"action\":\"android.bluetooth.adapter.action.REQUEST_ENABLE\",\"data\":null}}"));

        app.play("bluetooth on");
        assertTrue(result(app.play("TTLockModule.checkBluetoothEnabled()")).getBoolean("isBluetoothEnabled"));
    }

    /**
     * stopBTService makes later lock calls fail with NOT_AVAILABLE until prepareBTService runs
     * again. After that, the same lockData works and the battery reads 100.
     */
    @Test
    public void stopBTServiceTakesTheServiceDownUntilPrepareBTService() throws JSONException {
        String lock = initialisedLock();
        assertEquals("stopBTService success", answer(app.play("TTLockModule.stopBTService()")).getString(0));
        assertEquals(NOT_AVAILABLE, result(call("getLockBattery", lock)).getString("message"));

        assertEquals("prepareBTService success", answer(app.play("TTLockModule.prepareBTService()")).getString(0));
        assertEquals(100, result(call("getLockBattery", lock)).getInt("electricQuantity"));
    }

    /**
     * The first address is advertised at -60, then at -50. The event sent after the second address
     * lists both devices, with the first still at -60. This shows that a repeated address keeps
     * its first entry and each event carries the whole cache.
     */
    @Test
    public void scanLockSendsTheWholeCacheWithOneEntryPerAddress() throws JSONException {
        String first = newAddress();
        String second = newAddress();
        app.play("grant BLUETOOTH_SCAN BLUETOOTH_CONNECT", "bluetooth on", "TTLockModule.prepareBTService()",
                "TTLockModule.scanLock()", "advertise " + first + " Lock1 -60", "advertise " + first + " Lock1 -50");
        JSONObject event = new JSONObject(last(app.play("advertise " + second + " Lock2 -70")));

        assertEquals("onScanLockSuccess", event.getString("event"));
        JSONArray devices = event.getJSONObject("data").getJSONArray("devices");
        assertEquals(2, devices.length());
        assertEquals(first, devices.getJSONObject(0).getString("mAddress"));
        assertEquals(-60, devices.getJSONObject(0).getInt("rssi"));
        assertEquals("Lock2", devices.getJSONObject(1).getString("name"));
        assertTrue(devices.getJSONObject(1).getBoolean("isSettingMode"));
    }

    /**
     * With the service stopped, scanLock reports an onScanFail event instead of a callback.
     */
    @Test
    public void scanLockFailsWhileTheServiceIsDown() throws JSONException {
        app.play("grant BLUETOOTH_SCAN BLUETOOTH_CONNECT", "bluetooth on", "TTLockModule.stopBTService()");
        JSONObject event = new JSONObject(last(app.play("TTLockModule.scanLock()")));

        assertEquals("onScanFail", event.getString("event"));
        assertEquals(NOT_AVAILABLE, event.getJSONObject("data").getString("message"));
    }

    /**
     * Nothing is granted, so the callback says "fail" and a request for BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT is started. Each answer is written to the log under the tag "TAG".
     */
    @Test
    public void checkBlueLocationStatusAsksForMissingPermissionsAndTheAnswerIsLogged() throws JSONException {
        List<String> asked = app.play("TTLockModule.checkBlueLocationStatus()");
        assertEquals("[\"fail\"]", answer(asked).toString());
        assertTrue(asked.contains(
                "{\"permissionRequest\":[\"android.permission.BLUETOOTH_SCAN\",\"android.permission.BLUETOOTH_CONNECT\"]}"));
        app.play("deny");
        assertEquals("权限申请被拒绝", lastLog().msg);

        // Answering clears the pending request in Start, so a new check is needed before "allow"
        // has a request to answer. allow grants both permissions, and the next check succeeds.
        app.play("TTLockModule.checkBlueLocationStatus()", "allow");
        assertEquals("权限申请通过，重新开始扫描", lastLog().msg);
        assertEquals("[\"success\"]", answer(app.play("TTLockModule.checkBlueLocationStatus()")).toString());
    }

    /**
     * initLock(null) fails with an error object. A scanned address initialises once and returns
     * lockMac and a non-empty lockData. A second initLock of the same lock gets the
     * non-setting-mode message.
     */
    @Test
    public void initLockFindsOnlyALockScannedSinceTheLastScanLock() throws JSONException {
        String mac = newAddress();
        app.play("grant BLUETOOTH_SCAN BLUETOOTH_CONNECT", "bluetooth on", "TTLockModule.prepareBTService()",
                "TTLockModule.scanLock()", "advertise " + mac + " Lock -60");
        assertEquals("[\"fail\",{\"error\":\"Device address is null\"}]", answer(app.play("TTLockModule.initLock(null)")).toString());

        JSONArray done = answer(app.play("TTLockModule.initLock(\"" + mac + "\")"));
        assertEquals("initLock success", done.getString(0));
        assertEquals(mac, done.getJSONObject(1).getString("lockMac"));
        assertFalse(done.getJSONObject(1).getString("lockData").isEmpty());
        assertEquals("添加管理员处于非设置模式", result(app.play("TTLockModule.initLock(\"" + mac + "\")")).getString("message"));

        // A new scanLock empties what the previous scan found, so the same address is no longer
        // found until it advertises again.
        app.play("TTLockModule.scanLock()");
        assertEquals("[\"fail\",{\"error\":\"Device not found: " + mac + "\"}]",
                answer(app.play("TTLockModule.initLock(\"" + mac + "\")")).toString());
    }

    /**
     * openLock's success object carries the battery level. closeLock without lockMac answers
     * "error" with the missing-parameter message.
     */
    @Test
    public void openLockAndCloseLockNeedLockDataAndLockMacOfThatLock() throws JSONException {
        String lock = initialisedLock();
        JSONArray opened = answer(call("openLock", lock));
        assertEquals("openLock success", opened.getString(0));
        assertEquals(100, opened.getJSONObject(1).getInt("electricQuantity"));
        assertEquals("closeLock success", answer(call("closeLock", lock)).getString(0));

        assertEquals("[\"error\",\"缺少必要的参数: lockData 或 lockMac\"]",
                answer(app.play("TTLockModule.closeLock({\"lockData\":\"x\"})")).toString());
        // The substring keeps the real "lockMac" member of lock and puts a wrong lockData before
        // it, which gives INVALID_KEY.
        assertEquals(INVALID_KEY, result(call("openLock", "\"lockData\":\"x\"," + lock.substring(lock.indexOf("\"lockMac\""))))
                .getString("message"));
    }

    @Test
    public void alwaysOpenModesAreSetListedDeletedAndCleared() throws JSONException {
        // Times are minutes of the day: 540 and 1080 are the 9:00 and 18:00 the delete uses, so
        // 480 to 1200 is 8:00 to 20:00. The first mode differs from the one the delete targets, so
        // the delete finds no record.
        String lock = initialisedLock();
        call("setAlwaysOpenMode", lock + ",\"startDate\":480,\"endDate\":1200,\"weekly\":[1,3,5]");
        assertEquals("[{\"modeType\":\"Weekly\",\"repeatWeekOrDays\":[1,3,5],\"startDate\":480,\"endDate\":1200}]",
                result(call("getAlwaysOpenMode", lock)).getString("passageModeData"));
        // deleteAlwaysOpenMode always deletes 9:00 to 18:00 on days 1 to 4.
        assertEquals("记录不存在", result(call("deleteAlwaysOpenMode", lock)).getString("message"));

        // Setting exactly the 540 to 1080 mode on days 1 to 4 lets the delete succeed. Clearing
        // then leaves an empty list.
        call("setAlwaysOpenMode", lock + ",\"startDate\":540,\"endDate\":1080,\"weekly\":[1,2,3,4]");
        assertEquals("deleteAlwaysOpenMode success", answer(call("deleteAlwaysOpenMode", lock)).getString(0));
        assertEquals("clearAlwaysOpenMode success", answer(call("clearAlwaysOpenMode", lock)).getString(0));
        assertEquals("[]", result(call("getAlwaysOpenMode", lock)).getString("passageModeData"));
    }

    @Test
    public void passwordsAreAddedModifiedDeletedListedAndReset() throws JSONException {
        // A duplicate password and a two-digit password are rejected with messages, not with a
        // fail status.
        String lock = initialisedLock();
        assertEquals("addPassword success", answer(call("addPassword", lock + ",\"password\":\"123456\"")).getString(0));
        assertEquals("添加的密码已经存在", result(call("addPassword", lock + ",\"password\":\"123456\"")).getString("message"));
        assertEquals("无效的密码长度", result(call("addPassword", lock + ",\"password\":\"12\"")).getString("message"));

        // Once 123456 has been changed to 654321, the same modify fails, because the old password
        // is gone.
        String modify = lock + ",\"oldPassword\":\"123456\",\"newPassword\":\"654321\"";
        assertEquals("modifyPassword success", answer(call("modifyPassword", modify)).getString(0));
        assertEquals("删除或者修改的密码不存在", result(call("modifyPassword", modify)).getString("message"));
        call("addPassword", lock + ",\"password\":\"1111\"");
        // Passwords are listed in the order they were added: 654321 first, then 1111.
        JSONArray all = answer(call("getAllPassword", lock));
        assertEquals("getAllPassword success", all.getString(0));
        assertEquals("[\"654321\",\"1111\"]", all.getJSONObject(1).getString("passwordStr"));

        // Deleting a password that is already gone answers the status "deletePassword fail" as the
        // first argument, not a message object.
        assertEquals("deletePassword success", answer(call("deletePassword", lock + ",\"password\":\"654321\"")).getString(0));
        assertEquals("deletePassword fail", answer(call("deletePassword", lock + ",\"password\":\"654321\"")).getString(0));
        assertEquals("resetPassword success", answer(call("resetPassword", lock)).getString(0));
        assertEquals("[]", result(call("getAllPassword", lock)).getString("passwordStr"));
    }

    @Test
    public void fingerprintsAreAddedPressByPressDeletedListedAndReset() throws JSONException {
        String lock = initialisedLock();
        // Adding a fingerprint prints five lines: four press events, then the callback. The event
        // at index 3 reports press 4 of 4, and the callback carries fingerprintNum.
        List<String> added = call("addFingerprint", lock);
        assertEquals(5, added.size());
        JSONObject lastPress = new JSONObject(added.get(3)).getJSONObject("data");
        assertEquals(4, lastPress.getInt("currentCount"));
        assertEquals(4, lastPress.getInt("totalCount"));
        String number = result(added).getString("fingerprintNum");
        assertEquals("[\"" + number + "\"]", result(call("getAllFingerprint", lock)).getString("fingerprintStr"));

        String delete = lock + ",\"fingerprintNum\":\"" + number + "\"";
        assertEquals("deleteFingerprint success", answer(call("deleteFingerprint", delete)).getString(0));
        // A second delete of the same number gets the not-found message.
        assertEquals("指纹不存在", result(call("deleteFingerprint", delete)).getString("message"));
        // A fingerprint added just before the reset checks that the reset removes every
        // fingerprint, so the list comes back empty.
        call("addFingerprint", lock);
        assertEquals("resetFingerprint success", answer(call("resetFingerprint", lock)).getString(0));
        assertEquals("[]", result(call("getAllFingerprint", lock)).getString("fingerprintStr"));
    }

    @Test
    public void theLockLogsEachOpenAndCloseUntilItIsReset() throws JSONException {
        String lock = initialisedLock();
        // openLock's uniqueId reappears in the log under the lower-case key "uniqueid".
        long opened = result(call("openLock", lock)).getLong("uniqueId");
        call("closeLock", lock);
        JSONArray log = new JSONArray(result(call("getLockLog", lock)).getString("log"));
        // One open and one close make exactly two log entries, oldest first.
        assertEquals(2, log.length());
        assertEquals(opened, log.getJSONObject(0).getLong("uniqueid"));
        assertEquals(6, log.getJSONObject(1).getInt("controlAction"));

        // After resetLock the old lockData is invalid, so reading the log fails with INVALID_KEY.
        assertEquals("resetLock success", answer(call("resetLock", lock)).getString(0));
        assertEquals(INVALID_KEY, result(call("getLockLog", lock)).getString("message"));
    }

    @Test
    public void callJsMethodHandsDataToJS() throws JSONException {
        assertEquals("[\"这是Android原生传给JS的数据\"]", answer(app.play("TTLockModule.callJsMethod()")).toString());
    }

    /**
     * options are JSON members without braces, such as lock plus ",\"password\":\"1111\""; this
     * wraps them into one object argument.
     */
    private List<String> call(String method, String options) {
        return app.play("TTLockModule." + method + "({" + options + "})");
    }

    /** Scans a new lock and initialises it: its "lockData" and "lockMac" options. */
    private String initialisedLock() throws JSONException {
        // Every call takes a new address, so locks initialised by earlier tests are not found
        // again.
        String mac = newAddress();
        // result reads the last callback, which is initLock's success object holding lockData.
        JSONObject lock = result(app.play("grant BLUETOOTH_SCAN BLUETOOTH_CONNECT", "bluetooth on", "TTLockModule.prepareBTService()",
                "TTLockModule.scanLock()", "advertise " + mac + " Lock -60", "TTLockModule.initLock(\"" + mac + "\")"));
        return "\"lockData\":\"" + lock.getString("lockData") + "\",\"lockMac\":\"" + mac + "\"";
    }

    private static String newAddress() {
        // %02X gives two upper-case hex digits: the tenth address ends in :0A.
        return String.format("00:11:22:33:44:%02X", ++addresses);
    }

    private static String last(List<String> out) {
        return out.get(out.size() - 1);
    }

    /** The arguments of the callback that answered last. */
    private static JSONArray answer(List<String> out) throws JSONException {
        // Walks back from the last printed line. If no line has a callback, the index falls below
        // zero and get throws.
        for (int i = out.size() - 1; ; i--) {
            JSONObject line = new JSONObject(out.get(i));
            if (line.has("callback")) {
                return line.getJSONArray("callback");
            }
        }
    }

    private static JSONObject result(List<String> out) throws JSONException {
        // The first callback argument is a status string, such as "openLock success". The second
        // is the object with the details.
        return answer(out).getJSONObject(1);
    }

    private static ShadowLog.LogItem lastLog() {
        // The newest line under the tag "TAG" is the latest logged answer to a permission request.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
        return logs.get(logs.size() - 1);
    }
}
