/*
 * Carries a mobile number, a send type and a code type for mobile/sendMobileCode, and all three
 * are required. checkParam tests them in that order and records only the first that is null or
 * empty, using KEY_006, KEY_014 and KEY_015 respectively.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.MobileCodeAddResponse;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

/**
 * 发送手机验证码
 */
public class MobileCodeAddRequest extends MivoriaRequest<MobileCodeAddResponse> {

    private String mobile;// 手机号
    /**
     * No allowed values are checked for type or codeType, so any non-empty string passes.
     */
    private String type;// 发送方式
    private String codeType;// 验证码类型

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        // isEmpty is true for null and "", but not for blanks such as " ".
        if (StringUtils.isEmpty(mobile)) {
            errorCode = ErrorCode.KEY_006.toString();
            errorMsg = ErrorCode.KEY_006.getValue();
            flag = false;
        } else if (StringUtils.isEmpty(type)) {
            errorCode = ErrorCode.KEY_014.toString();
            errorMsg = ErrorCode.KEY_014.getValue();
            flag = false;
        } else if (StringUtils.isEmpty(codeType)) {
            errorCode = ErrorCode.KEY_015.toString();
            errorMsg = ErrorCode.KEY_015.getValue();
            flag = false;
        }
        // When all three fields are present, errorCode stays null and the response is left as
        // given.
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    @Override
    public String readUrl() {
        // 发送手机验证码
        return URL + "mobile/sendMobileCode";
    }

    @Override
    public Class<MobileCodeAddResponse> responseClass() {
        return MobileCodeAddResponse.class;
    }
}
