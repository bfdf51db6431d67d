/*
 * Both totals are boxed Integers that Jackson leaves null when the server omits them, so callers
 * must check before unboxing; the invite records themselves still have to be parsed from body.
 */
package com.mivoria.api.response;

import com.mivoria.api.MivoriaResponse;

/**
 * 邀请记录响应：body为记录列表JSON，totalCount为总条数，totalAmount为奖励总额
 */
public class UserInviteListResponse extends MivoriaResponse {

	private Integer totalCount;// 总条数
	/**
	 * Held as a whole number; this class applies no unit or scaling to it.
	 */
	private Integer totalAmount;// 奖励总额

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Integer totalAmount) {
		this.totalAmount = totalAmount;
	}

}
