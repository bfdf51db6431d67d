/*
 * Describes a call to dish/getShopDishList carrying a dish category ID. checkParam tests only the
 * inherited visitorId.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.DishListGetResponse;
import com.mivoria.enums.ErrorCode;

/**
 * 获取菜品列表
 */
public class DishListGetRequest extends MivoriaRequest<DishListGetResponse> {

    /**
     * Not tested by checkParam, so a request with a visitorId passes whether or not this is set.
     */
    private Long dishCatId;// 菜品分类ID

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        // A null visitorId sets the KEY_2 code and message on the response and makes the method
        // return false, with no other field looked at.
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

    public Long getDishCatId() {
        return dishCatId;
    }

    public void setDishCatId(Long dishCatId) {
        this.dishCatId = dishCatId;
    }

    @Override
    public String readUrl() {
        // 获取菜品列表
        return URL + "dish/getShopDishList";
    }

    @Override
    public Class<DishListGetResponse> responseClass() {
        return DishListGetResponse.class;
    }

}
