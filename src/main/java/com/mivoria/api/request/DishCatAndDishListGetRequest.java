/*
 * Describes a call to dish/getShopDishCatAndDishList whose only check is that visitorId, a field
 * inherited from MivoriaRequest, is set.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.DishCatAndDishListGetResponse;
import com.mivoria.enums.ErrorCode;

/**
 * 获取店铺菜品信息列表
 */
public class DishCatAndDishListGetRequest extends MivoriaRequest<DishCatAndDishListGetResponse> {

    @Override
    public String readUrl() {
        // 获取店铺菜品信息列表
        return URL + "dish/getShopDishCatAndDishList";
    }

    @Override
    public Class<DishCatAndDishListGetResponse> responseClass() {
        return DishCatAndDishListGetResponse.class;
    }

    /**
     * Writes to the response only on failure and leaves it untouched when the check passes.
     */
    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        // A null visitorId fills the response with the KEY_2 code and message and returns false.
        // Any non-null value passes.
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
