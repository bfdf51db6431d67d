/*
 * Carries a position, paging values, a radius and a repast type for shop/getShopList. checkParam
 * requires longitude, latitude, pageNow, pageSize and repastType, in that order, and stops at the
 * first null, writing KEY_104, KEY_105, KEY_4, KEY_5 or KEY_113 respectively to the response.
 * radius is the one field it leaves unchecked.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.ShopListGetResponse;
import com.mivoria.enums.ErrorCode;

/**
 * 获取店铺列表
 */
public class ShopListGetRequest extends MivoriaRequest<ShopListGetResponse> {

    /**
     * Longitude and latitude are only tested for null. No range is checked, so 0.0 or 200.0
     * passes.
     */
    private Double longitude;// 经度
    private Double latitude;// 纬度
    /**
     * pageSize and pageNow are only tested for null, so 0 or a negative value passes.
     */
    private Integer pageSize;// 页大小
    private Integer pageNow;// 页码
    private Integer radius;// 半径
    private Integer repastType;// 用餐类型

    @Override
    public boolean checkParam(MivoriaResponse response) {
        boolean flag = true;
        String errorMsg = null;
        String errorCode = null;
        if (longitude == null) {
            errorCode = ErrorCode.KEY_104.toString();
            errorMsg = ErrorCode.KEY_104.getValue();
            flag = false;
        } else if (latitude == null) {
            errorCode = ErrorCode.KEY_105.toString();
            errorMsg = ErrorCode.KEY_105.getValue();
            flag = false;
        } else if (pageNow == null) {
            errorCode = ErrorCode.KEY_4.toString();
            errorMsg = ErrorCode.KEY_4.getValue();
            flag = false;
        } else if (pageSize == null) {
            errorCode = ErrorCode.KEY_5.toString();
            errorMsg = ErrorCode.KEY_5.getValue();
            flag = false;
        } else if (repastType == null) {
            errorCode = ErrorCode.KEY_113.toString();
            errorMsg = ErrorCode.KEY_113.getValue();
            flag = false;
        }
        // Only the first missing field is reported. For example, with pageNow set but pageSize and
        // repastType null, the response gets KEY_5 only.
        if (errorCode != null) {
            response.setErrorCode(errorCode);
            response.setMsg(errorMsg);
        }
        return flag;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    @Override
    public String readUrl() {
        // 获取店铺列表
        return URL + "shop/getShopList";
    }

    @Override
    public Class<ShopListGetResponse> responseClass() {
        return ShopListGetResponse.class;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getPageNow() {
        return pageNow;
    }

    public void setPageNow(Integer pageNow) {
        this.pageNow = pageNow;
    }

    public Integer getRepastType() {
        return repastType;
    }

    public void setRepastType(Integer repastType) {
        this.repastType = repastType;
    }

}
