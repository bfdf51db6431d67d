/*
 * Asks dish/getShopDish for one dish. checkParam needs the inherited visitorId and then dishId,
 * and reports only the first of them that is null.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.DishInfoGetResponse;
import com.mivoria.enums.ErrorCode;

/**
 * 获取菜品信息
 */
public class DishInfoGetRequest extends MivoriaRequest<DishInfoGetResponse> {

    /**
     * Required: a null value fails checkParam with the code "302".
     */
    private Long dishId;// 菜品ID

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        if (super.visitorId == null) {
            errorCode = ErrorCode.KEY_2.toString();
            errorMsg = ErrorCode.KEY_2.getValue();
            flag = false;
        } else if (dishId == null) {
            // The code and message here are literal strings rather than an ErrorCode constant.
            errorCode = "302";
            errorMsg = "参数dishId为空";
            flag = false;
        }

        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
    }

    public Long getDishId() {
        return dishId;
    }

    public void setDishId(Long dishId) {
        this.dishId = dishId;
    }

    @Override
    public String readUrl() {
        // 获取菜品信息
        return URL + "dish/getShopDish";
    }

    @Override
    public Class<DishInfoGetResponse> responseClass() {
        return DishInfoGetResponse.class;
    }

}
