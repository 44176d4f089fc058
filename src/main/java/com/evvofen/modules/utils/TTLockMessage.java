/*
 * Maps lock-operation error codes to message strings. The String overload parses the code as
 * hexadecimal and hands the number to the int overload, which switches on it. Codes without a case
 * fall through to the default message.
 */
package com.evvofen.modules.utils;

public class TTLockMessage {
    /**
     * The string is read in base 16, so "10" becomes 16 and "400" becomes 1024, while a leading
     * minus sign is accepted and "-1" stays -1. Text that is not hexadecimal, an empty string or
     * null makes parseInt throw NumberFormatException, and the fixed format-error message is
     * returned instead.
     */
    public static String getErrorMessage(String errorCode) {
        try {
            return getErrorMessage(Integer.parseInt(errorCode, 16));
        } catch (NumberFormatException e) {
            return "无效的错误码格式";
        }
    }

    /**
     * Takes an already decoded number, so decimal codes such as 1024 are passed here directly.
     * Passing "1024" to the String overload would instead look up 4132 and hit the default.
     */
    public static String getErrorMessage(int errorCode) {
        // The cases form two groups, -1 to 49 and 1024 to 1044. Gaps such as 4, 9 or 1026 have no
        // case and return the default message.
        switch (errorCode) {
            case 0:
                return "操作成功";
            case -1:
                return "操作失败";
            case 1:
                return "CRC校验出错";
            case 2:
                return "非管理员没有操作权限";
            case 3:
                return "管理员密码错误";
            case 5:
                return "当前处于设置状态";
            case 6:
                return "锁中不存在管理员";
            case 7:
                return "添加管理员处于非设置模式";
            case 8:
                return "动态码错误";
            case 10:
                return "电量不足";
            case 11:
                return "初始化(重置)键盘密码出错";
            case 13:
                return "电子钥匙失效flag过低";
            case 14:
                return "电子钥匙过期";
            case 15:
                return "无效的密码长度";
            case 16:
                return "管理员密码与删除密码相同";
            case 17:
                return "电子钥匙尚未生效";
            case 18:
                return "未登录,无操作权限";
            case 19:
                return "操作失败";
            case 20:
                return "添加的密码已经存在";
            case 21:
                return "删除或者修改的密码不存在";
            case 22:
                return "存储空间不足";
            case 23:
                return "参数长度错误";
            case 24:
                return "卡号不存在";
            case 26:
                return "指纹不存在";
            case 27:
                return "无效的命令";
            case 28:
                return "锁被冻结";
            case 29:
                return "无效特殊字符串";
            case 30:
                return "门反锁了，普通用户不允许开锁";
            case 31:
                return "记录不存在";
            case 32:
                return "参数错误";
            case 33:
                return "车位锁上有障碍物或者有车停在上面";
            case 36:
                return "命令接收成功，正在处理";
            case 37:
                return "WiFi名称错误";
            case 38:
                return "WiFi密码错误";
            case 48:
                return "解密失败";
            case 49:
                return "钥匙无效(锁可能被重置)";
            case 1024:
                return "连接锁超时";
            case 1025:
                return "锁正忙，请稍后再试";
            case 1027:
                return "数据错误，传入的数据格式不满足要求";
            case 1028:
                return "锁不支持当前操作";
            case 1029:
                return "蓝牙不可用，可能没进行初始化操作";
            case 1030:
                return "蓝牙扫描已经启动";
            case 1031:
                return "应用无法注册，扫描启动失败";
            case 1032:
                return "内部错误导致扫描启动失败";
            case 1033:
                return "不支持功耗优化扫描";
            case 1040:
                return "硬件资源不足，扫描启动失败";
            case 1041:
                return "无线键盘初始化失败";
            case 1042:
                return "无线键盘没有任何响应";
            case 1043:
                return "设备连接超时";
            case 1044:
                return "签名验证失败";
            default:
                return "未知错误";
        }
    }
}
