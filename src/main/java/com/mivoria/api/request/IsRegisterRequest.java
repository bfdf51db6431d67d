/*
 * Carries a mobile number and a code for user/isRegister. checkParam requires only the mobile
 * number, reporting KEY_006 on the response when it is null or empty.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.IsRegisterResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 用户注册是否
 */
public class IsRegisterRequest extends MivoriaRequest<IsRegisterResponse> {

    private String mobile;// 手机号
    /**
     * Not tested by checkParam, so a request holding only a mobile number passes.
     */
    private String mobileCode;// 手机验证码

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        // isEmpty treats null and "" alike, while " " counts as present and passes.
        if (StringUtils.isEmpty(mobile)) {
            errorCode = ErrorCode.KEY_006.toString();
            errorMsg = ErrorCode.KEY_006.getValue();
            flag = false;
        }
        // Only a failing check writes to the response. Otherwise the response is left as the
        // caller passed it.
        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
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
        // 用户注册是否
        return URL + "user/isRegister";
    }

    @Override
    public Class<IsRegisterResponse> responseClass() {
        return IsRegisterResponse.class;
    }
}
