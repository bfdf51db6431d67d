/*
 * Holds one delivery address as a bean and adds three helpers: a per-user cache key for the
 * default address, examData for validating form input, and removeUserAddressReat for dropping
 * addresses already present in a cached list. _id, _userId and _isDeleted are primitives exposed
 * as Long or Integer. As a result, their getters never return null, while their setters and the
 * full constructor throw NullPointerException on null. examData returns an empty string when every
 * check passes, and removeUserAddressReat matches entries by userId and id.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.main.AppContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserAddress extends EntityModel {

	private static final long serialVersionUID = 1L;
	
	public static final String id = "id";
	public static final String userId = "userId";
	public static final String name = "name";
	public static final String mobile = "mobile";
	public static final String state = "state";
	public static final String city = "city";
	public static final String district = "district";
	public static final String address = "address";
	public static final String created = "created";
	public static final String modified = "modified";
	public static final String isDeleted = "isDeleted";
	public static final String isDefaultAddress = "isDefaultAddress";
	
	/**
	 * Built on each call from the user that AppContext holds then (-1 with none logged in).
	 */
	public static String getDefaultAddressCacheKey() {
		// Because the key embeds the login uid, each uid gets its own key and one user's cached
		// default is not found under another's.
		return "USER_DEFAULT_DELIVERY_ADDRESS_CACHE_KEY_" + AppContext.getAppContext().getLoginUid();
	}
	
	public int getIsDefaultAddress() {
		return _isDefaultAddress;
	}

	public void setIsDefaultAddress(int isDefaultAddress) {
		this._isDefaultAddress = isDefaultAddress;
	}

	/** Column  地址Id	 propertyName */
	private long _id;

	/** Column  用户Id	 propertyName */
	private long _userId;

	/** Column  联系人	 propertyName */
	private String _name;

	/** Column  联系电话	 propertyName */
	private String _mobile;

	/** Column  省	 propertyName */
	private String _state;

	/** Column  市	 propertyName */
	private String _city;

	/** Column */
	private String _district;
	
	/** 联系地址 Column propertyName */
	private String _address;

	
	/** Column 创建时间 propertyName */
	private Date _created;

	/** Column 修改时间 propertyName */
	private Date _modified;

	/** IS DELETE Column propertyName */
	private int _isDeleted;
	
	/** Column  默认地址	 propertyName */
	private int _isDefaultAddress;

	
	/**
	 * Unboxes on the way in, so setId(null) throws NullPointerException; an id that was never set
	 * reads as 0.
	 */
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	/**
	 * Same boxing rule as the id: an unset value reads 0, and null passed in throws.
	 */
	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long userId) {
		this._userId = userId;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getMobile() {
		return _mobile;
	}

	public void setMobile(String mobile) {
		this._mobile = mobile;
	}

	public String getState() {
		return _state;
	}

	public void setState(String state) {
		this._state = state;
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		this._city = city;
	}

	public String getDistrict() {
		return _district;
	}
	
	public void setDistrict(String district) {
		this._district = district;
	}
	public String getAddress() {
		return _address;
	}
	public void setAddress(String address) {
		this._address = address;
	}
	
	public Date getCreated() {
		return _created;
	}

	public void setCreated(Date created) {
		this._created = created;
	}

	public Date getModified() {
		return _modified;
	}

	public void setModified(Date modified) {
		this._modified = modified;
	}

	/**
	 * Same rule again: an unset flag reads 0, and setIsDeleted(null) throws.
	 */
	public Integer getIsDeleted() {
		return _isDeleted;
	}

	public void setIsDeleted(Integer isDeleted) {
		this._isDeleted = isDeleted;
	}



	public UserAddress() {

	}

	/**
	 * id, userId and isDeleted are unboxed here too, so null for any of them throws before the
	 * fields after it are assigned.
	 */
	public UserAddress(Long id, Long userId, String name, String mobile, String state, String city, String district,
			String address, Date created, Date modified, Integer isDeleted, int isDefaultAddress) {
		this._id = id;
		this._userId = userId;
		this._name = name;
		this._mobile = mobile;
		this._state = state;
		this._city = city;
		this._district = district;
		this._address = address;
		this._created = created;
		this._modified = modified;
		this._isDeleted = isDeleted;
		this._isDefaultAddress = isDefaultAddress;
	}
		
	/**
	 * 检查数据有效性
	 *
	 *
	 * @return
	 */
	public String examData() {

		// An empty result means every check passed, so the outcome is tested for emptiness and
		// never for null.
		String validate = "";

		// Checks run in a fixed order and the first failure wins: contact name missing, name over
		// 16 characters, phone missing, phone rejected by StringHelper.isPhoneNum, address
		// missing, address over 40 characters. State, city and district are never checked. For
		// example, a name of "Wang" with an empty mobile returns the phone-required message
		// without looking at the address.
		if (this._name == null || "".equals(this._name)) {
			validate = "联系人不能为空";
		} else if (this._name.length() > 16) {
			validate = "联系人最多可输入16个字符";
		} else if (this._mobile == null || "".equals(this._mobile)) {
			validate = "联系电话不能为空";
		} else if (!StringHelper.isPhoneNum(this._mobile)) {
			validate = "联系电话无效";
		} else if (this._address == null || "".equals(this._address)) {
			validate = "联系地址不能为空";
		} else if (this._address.length() > 40) {
			validate = "联系地址最多可输入40个字符";
		}

		return validate;
	}
	
	/**
	 * 两个UserAddress list对比. 去掉新数据中重复的缓存数据
	 */
	public static List<UserAddress> removeUserAddressReat(List<UserAddress> old, List<UserAddress> data) {
		// Returns data itself, not a copy, when old is empty or data is null or empty. old must
		// not be null, because old.size() runs first.
		if(old.size() == 0 || data == null || data.size() == 0) {
			return data;
		}
		List<UserAddress> temp = new ArrayList<UserAddress>();
		HashMap<String, UserAddress> assressMap = new HashMap<String, UserAddress>();
		
		for(int i = 0; i < old.size(); i++) {
			// The key is userId and id joined by an underscore, so userId 5 and id 12 give "5_12";
			// duplicate keys in old simply overwrite.
			assressMap.put(String.format("%s_%s", "" + old.get(i).getUserId(), "" + old.get(i).getId()), old.get(i));
		}
		
		for(int i = 0; i < data.size(); i++) {
			// %s on the boxed Long yields the same text as the concatenation above, so keys line
			// up. For example, old holding (5,12) and data holding (5,12) and (5,13) returns a new
			// list with only (5,13); duplicates within data are all kept.
			if(!assressMap.containsKey(String.format("%s_%s", (data.get(i).getUserId()), (data.get(i).getId())))) {
				temp.add(data.get(i));
			}
		}
		
		return temp;
	}
}
