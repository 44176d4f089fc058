/*
 * Checks TTLockMessage.getErrorMessage: an int code is looked up as it is, while a String is first
 * parsed as hexadecimal, so "10" means 16 and "400" means 1024. Text that is not hex, or null,
 * gives the invalid-format message.
 */
package com.evvofen.modules.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TTLockMessageTest {

    @Test
    public void codesAreDecimalAndUnknownOnesSaySo() {
        assertEquals("电量不足", TTLockMessage.getErrorMessage(10));
        assertEquals("蓝牙不可用，可能没进行初始化操作", TTLockMessage.getErrorMessage(1029));
        assertEquals("操作失败", TTLockMessage.getErrorMessage(-1));
        // 4 has no entry of its own.
        assertEquals("未知错误", TTLockMessage.getErrorMessage(4));
    }

    @Test
    public void textIsReadAsHexadecimal() {
        assertEquals("管理员密码与删除密码相同", TTLockMessage.getErrorMessage("10"));
        assertEquals("指纹不存在", TTLockMessage.getErrorMessage("1a"));
        assertEquals("连接锁超时", TTLockMessage.getErrorMessage("400"));
    }

    @Test
    public void textThatIsNoHexNumberIsAnInvalidFormat() {
        assertEquals("无效的错误码格式", TTLockMessage.getErrorMessage("zz"));
        assertEquals("无效的错误码格式", TTLockMessage.getErrorMessage((String) null));
    }
}
