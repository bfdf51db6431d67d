/*
 * Holds one page of coupons together with its refresh type and total count, each set and read
 * through plain accessors.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.ConstantHelper;

import java.util.ArrayList;

public class CouponList extends BaseModel
{
	private static final long serialVersionUID = 1L;
	private ArrayList<Coupon> userCouponList;
	
	public ArrayList<Coupon> getUserCouponList()
	{
		// A null list yields a new empty list that is not stored, so anything added to it is lost.
		return userCouponList == null ? new ArrayList<Coupon>() : userCouponList;
	}
	public void setUserCouponList(ArrayList<Coupon> userCouponList)
	{
		this.userCouponList = userCouponList;
	}
	
	private ConstantHelper.RefreshType type;
	/**刷新类型*/
	public ConstantHelper.RefreshType getType()
	{
		return type;
	}

	public void setType(ConstantHelper.RefreshType type)
	{
		this.type = type;
	}

    private Integer totalCount;
	
    /**总数	 */
	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
}
