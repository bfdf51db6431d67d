/*
 * Coupon model with an expiry ordering, a usability check and list helpers. sort orders a list by
 * expiry through compareTo, then regroups it into usable coupons followed by the rest. It calls
 * isCanUse on each coupon, which can mark lapsed coupons, and it may raise the app's stored coupon
 * count. removeUserCouponReat merges a new batch into an existing list by id.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.main.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Coupon extends BaseModel implements Comparable<Coupon>
{
	private static final long serialVersionUID = 1L;
	public Coupon()
	{
		
	}
	
	private Long _id;
	private String _name;
	private Double _amount;
	private Integer _type;
	private Double _satisfyAmount;
	private Date _expired;
	private Integer _status;
	private String _memo;
	
	/**
	 * Each public string holds the name of one property, matching the private fields above.
	 */
	public String id = "id";
	public String name = "name";
	public String amount = "amount";
	public String type = "type";
	public String satisfyAmount = "satisfyAmount";
	public String expired = "expired";
	public String status = "status";
	public String memo = "memo";
	
	public Integer getType() {
		return _type;
	}

	public void setType(int type) {
		this._type = type;
	}

	public Long getId() 
	{
		return _id;
	}

	public void setId(Long id) 
	{
		this._id = id;
	}

	public String getName() 
	{
		return _name;
	}

	public void setName(String name) 
	{
		this._name = name;
	}

	public Double getAmount() 
	{
		return _amount;
	}

	public void setAmount(Double amount) 
	{
		this._amount = amount;
	}

	public Double getSatisfyAmount() 
	{
		return _satisfyAmount;
	}

	public void setSatisfyAmount(Double satisfyAmount) 
	{
		this._satisfyAmount = satisfyAmount;
	}

	public Date getExpired() 
	{
		return _expired;
	}

	public void setExpired(Date expired) 
	{
		this._expired = expired;
	}

	public Integer getStatus() 
	{
		return _status;
	}

	public void setStatus(Integer status) 
	{
		this._status = status;
	}

	public String getMemo()
	{
		return _memo;
	}
	
	public void setMemo(String memo)
	{
		this._memo = memo;
	}
	
	/**
	 * Orders by expiry date, earliest first; a coupon without an expiry date comes last.
	 */
	public int compareTo(Coupon another)
	{
		// 按照过期时间排序
		if(_expired == null) return another.getExpired() == null ? 0 : 1;
		if(another.getExpired() == null) return -1;
		int result = _expired.compareTo(another.getExpired());
		return result;
	}
	
	/**返回true可用、返回false不可用*/
	public boolean isCanUse()
	{
		// True only for status 0 with an expiry later than now. A status-0 coupon that has lapsed
		// or has no expiry is switched to status 2, so calling this changes the object. _status
		// must not be null.
		boolean res = false;
		if(_status.intValue() ==0)
		{
			if(_expired != null && _expired.compareTo(DateHelper.getNow()) > 0)
			{
				res = true;
			}
			else
			{
				_status = 2;
			}
		}
		return res;
	}
	
	/**
	 * Merges data into source in place by id: source entries whose id appears in data are removed,
	 * then all of data is appended, so ids [1,2,3] plus [2,4] give [1,3,2,4]. If source is empty
	 * or data is null or empty, data itself is returned, so the result can be null or empty.
	 * source must allow removal and addition.
	 */
	public static List<Coupon> removeUserCouponReat(List<Coupon> source, List<Coupon> data)
	{
		if(source.size() ==0 || data == null || data.size() == 0)
		{
			source = data;
			return source;
		}
		HashMap<String, Coupon> couponMap = new HashMap<String, Coupon>();
		for(int i=0;i<source.size();i++)
		{
			couponMap.put(String.format("%d", source.get(i).getId()), source.get(i));
		}
		
		for(int i=0;i<data.size();i++)
		{
			if(couponMap.containsKey(String.format("%d", data.get(i).getId())))
			{
				source.remove(couponMap.get(String.format("%d", data.get(i).getId())));
			}
		}
		
		source.addAll(data);
		return source;
	}
	
	public static void sort(ArrayList<Coupon> source)
	{
		if(source == null)return;
		
		Collections.sort(source);
		
		ArrayList<Coupon> useableList = new ArrayList<Coupon>();
		ArrayList<Coupon> unUseableList = new ArrayList<Coupon>();
		
		// Because the list is already sorted, each group keeps its earliest-expiry-first order.
		for(int i=0;i<source.size();i++)
		{
			if(source.get(i).isCanUse())
			{
				useableList.add(source.get(i));
			}
			else
			{
				unUseableList.add(source.get(i));
			}
		}
		
		source.clear();
		
		// The stored count is only raised: with 3 usable coupons a stored 1 becomes 3, while a
		// stored 5 stays 5.
		int c = AppContext.getAppContext().getMyCouponsCount();
		if((c < useableList.size()))
		{
			AppContext.getAppContext().setMyCouponsCount(useableList.size());
		}
		
		for(int i=0;i<useableList.size();i++)
		{
			source.add(useableList.get(i));
		}
		for(int i=0;i<unUseableList.size();i++)
		{
			source.add(unUseableList.get(i));
		}

	}

	/**
	 * Unknown codes give an empty string.
	 */
	public static String getStateName(int status)
	{
		String r = "";
		switch(status)
		{
			case 0:
				r = "可用";
				break;
			case 1:
				r = "已用";
				break;
			case 2:
				r = "已过期";
				break;
		}
		return r;
	}
	
}
