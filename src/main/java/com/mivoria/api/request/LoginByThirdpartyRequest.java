/*
 * Carries a third-party login type, openId, user name and access token for user/loginByThirdparty.
 * checkParam runs three checks in order and stops at the first failure. loginType must be
 * non-empty, loginType must equal one of VALUE_WEIXIN, VALUE_WEIBO or VALUE_QQ from UserConstant,
 * and openId must be non-empty.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.LoginByThirdpartyResponse;
import com.mivoria.contants.UserConstant;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 第三方登录
 */
public class LoginByThirdpartyRequest extends MivoriaRequest<LoginByThirdpartyResponse> {

    /**
     * Not tested by checkParam, and neither is accessToken.
     */
    private String userName;// 用户名称（第三方）
    private String loginType;// 登录方式
    private String openId;// openId
    private String accessToken;// 授权码（第三方）

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        if (StringUtils.isEmpty(loginType)) {
            errorCode = ErrorCode.KEY_007.toString();
            errorMsg = ErrorCode.KEY_007.getValue();
            flag = false;
        } else if (!UserConstant.VALUE_WEIXIN.equals(loginType) && !UserConstant.VALUE_WEIBO.equals(loginType) && !UserConstant.VALUE_QQ.equals(loginType)) {
            errorCode = ErrorCode.KEY_008.toString();
            errorMsg = ErrorCode.KEY_008.getValue();
            flag = false;
        } else if (StringUtils.isEmpty(openId)) {
            errorCode = ErrorCode.KEY_009.toString();
            errorMsg = ErrorCode.KEY_009.getValue();
            flag = false;
        }
        // Only one code and message are written: those of the first failing check.
        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String readUrl() {
        // 第三方登录
        return URL + "user/loginByThirdparty";
    }

    @Override
    public Class<LoginByThirdpartyResponse> responseClass() {
        return LoginByThirdpartyResponse.class;
    }
}
