/*
 * Holds string constants in nested classes for login types, third-party login types, response
 * field names, verification-code purposes and sender type; none of the classes carries logic.
 */
package com.obreto.netops.app.common;

public class MivoriaHelper {
    private static String tagStr = "app";

    /**
     * 登录方式常量
     */
    public static class LoginType {
        public final static String Success = "phone_password";
        public final static String PHONE_CODE = "phone_code";
        public final static String QQ = "qq";
        public static final String WEIBO = "weibo";
        public static final String WECHAT = "wechat";
        public static final String OTHER = "other";
    }
    /**第三方登录*/
    public static class LoginByThirdpartyType {
        /**
         * QQ and SinaWeibo match the strings in LoginType, but WeiXin is "weixin" while
         * LoginType.WECHAT is "wechat", so the two sets cannot be swapped.
         */
        public final static String QQ = "qq" ;
        public final static String SinaWeibo = "weibo" ;
        public final static String WeiXin = "weixin" ;
    }

    public static class ResponseContanst {
        public static final String Error_Code = "errorCode";
        public static final String Success = "success";
        public static final String Body = "body";
        public static final String Msg = "msg";
        public static final String Params = "params";
    }

    public static class MobileCodeType {
        public static final String UPDATE_PASSWORD = "UpdatePassword";
        public static final String LOGIN = "Login";
        public static final String REGISTER = "Register";
    }
    public static class MobileSendType{
        public static final String APP="APP";
        public static final String PC="PC";
    }
}
