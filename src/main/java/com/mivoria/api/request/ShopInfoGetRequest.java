/*
 * Describes a call to shop/getShopInfo with no fields of its own. checkParam passes only when the
 * inherited visitorId is set.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.ShopInfoGetResponse;
import com.mivoria.enums.ErrorCode;

/**
 * 获取店铺信息
 */
public class ShopInfoGetRequest extends MivoriaRequest<ShopInfoGetResponse> {

    /**
     * The result is URL followed directly by shop/getShopInfo, with no separator added between
     * them.
     */
    @Override
    public String readUrl() {
        // 获取店铺信息
        return URL + "shop/getShopInfo";
    }

    @Override
    public Class<ShopInfoGetResponse> responseClass() {
        return ShopInfoGetResponse.class;
    }

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        // A null visitorId writes the KEY_2 code and message and returns false. Otherwise the
        // response is not touched.
        if (super.visitorId == null) {
            errorCode = ErrorCode.KEY_2.toString();
            errorMsg = ErrorCode.KEY_2.getValue();
            flag = false;
        }

        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
    }

}
