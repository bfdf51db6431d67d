/*
 * Describes a call to dishCat/getShopDishCatList with no fields of its own. It is valid only when
 * the inherited visitorId is set.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.DishCatListGetResponse;
import com.mivoria.enums.ErrorCode;

/**
 * 获取店铺菜品分类列表
 */
public class DishCatListGetRequest extends MivoriaRequest<DishCatListGetResponse> {

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        // On a null visitorId, the KEY_2 constant supplies both the code, through toString(), and
        // the message, through getValue().
        if (super.visitorId == null) {
            errorCode = ErrorCode.KEY_2.toString();
            errorMsg = ErrorCode.KEY_2.getValue();
            flag = false;
        }

        // errorCode stays null when the check passes, so a valid request leaves the response
        // unchanged.
        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
    }

    @Override
    public String readUrl() {
        // 获取店铺菜品分类列表
        return URL + "dishCat/getShopDishCatList";
    }

    @Override
    public Class<DishCatListGetResponse> responseClass() {
        return DishCatListGetResponse.class;
    }

}
