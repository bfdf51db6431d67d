/*
 * Carries a mobile number, a verification code and a new password for user/resetPassWord.
 * checkParam requires all three, checks them in that order and writes only the first failure to
 * the response: KEY_006 for the mobile number, KEY_011 for the code and KEY_012 for the password.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.ResetPasswordResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 重置会员用户密码
 */
public class ResetPasswordRequest extends MivoriaRequest<ResetPasswordResponse> {

    private String mobile;// 手机号
    private String mobileCode;// 手机验证码
    /**
     * Only emptiness is tested. No length or content rule applies, so a one-character password
     * passes.
     */
    private String passWord;// 新密码

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        if (StringUtils.isEmpty(mobile)) {
            errorCode = ErrorCode.KEY_006.toString();
            errorMsg = ErrorCode.KEY_006.getValue();
            flag = false;
        }
        else if (StringUtils.isEmpty(mobileCode)) {
            errorCode = ErrorCode.KEY_011.toString();
            errorMsg = ErrorCode.KEY_011.getValue();
            flag = false;
        } else if(StringUtils.isEmpty(passWord)){
            errorCode = ErrorCode.KEY_012.toString();
            errorMsg = ErrorCode.KEY_012.getValue();
            flag = false;
        }
        // A passing request leaves the response untouched.
        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    @Override
    public String readUrl() {
        // 用户重置密码
        return URL + "user/resetPassWord";
    }

    @Override
    public Class<ResetPasswordResponse> responseClass() {
        return ResetPasswordResponse.class;
    }
}
