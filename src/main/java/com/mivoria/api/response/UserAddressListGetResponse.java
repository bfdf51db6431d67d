/*
 * totalCount is filled by Jackson when present and left null otherwise, so unboxing it without a
 * check can throw on a sparse response.
 */
package com.mivoria.api.response;

import com.mivoria.api.MivoriaResponse;

/**
 * 列表响应：body为列表JSON，totalCount为总条数
 */
public class UserAddressListGetResponse extends MivoriaResponse {

	private Integer totalCount;// 总条数

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

}
