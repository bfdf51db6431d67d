/*
 * Describes a call to common/getCarouselImgList with no fields of its own. checkParam accepts
 * every instance and never touches the response passed in.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.CarouselImgGetResponse;

/**
 * 获取轮播图信息
 */
public class CarouselImgGetRequest extends MivoriaRequest<CarouselImgGetResponse> {

    @Override
    public boolean checkParam(MivoriaResponse response) {
        return true;
    }

    @Override
    public String readUrl() {
        // 获取轮播图信息
        return URL + "common/getCarouselImgList";
    }

    @Override
    public Class<CarouselImgGetResponse> responseClass() {
        return CarouselImgGetResponse.class;
    }

}
