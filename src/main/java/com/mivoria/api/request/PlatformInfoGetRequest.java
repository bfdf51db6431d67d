/*
 * Carries a platform authorization type for common/getPlatformInfo. checkParam requires the type
 * to be non-null and reports the key_11 constant otherwise.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.PlatformInfoGetResponse;
import com.mivoria.enums.ErrorCode;

/**
 * 获取第三方平台认证信息
 */
public class PlatformInfoGetRequest extends MivoriaRequest<PlatformInfoGetResponse> {

    /**
     * Public and also reachable through getPlatformAuthType and setPlatformAuthType. Both routes
     * read and write the same value.
     */
    public Integer platformAuthType;// 平台授权类型

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        // Only null fails. No range is checked, so 0 or a negative value passes.
        if (platformAuthType == null) {
            errorCode = ErrorCode.key_11.toString();
            errorMsg = ErrorCode.key_11.getValue();
            flag = false;
        }

        // The response is changed only when the check fails.
        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
    }

    @Override
    public String readUrl() {
        // 获取第三方平台认证信息
        return URL + "common/getPlatformInfo";
    }

    @Override
    public Class<PlatformInfoGetResponse> responseClass() {
        return PlatformInfoGetResponse.class;
    }

    public Integer getPlatformAuthType() {
        return platformAuthType;
    }

    public void setPlatformAuthType(Integer platformAuthType) {
        this.platformAuthType = platformAuthType;
    }

}
