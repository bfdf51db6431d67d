/*
 * Represents one ordered dish line, holding ids, dish name, quantity, unit price, picture path and
 * memo, plus a local done flag. The flag is not exposed to JSON and starts false.
 */
package com.obreto.netops.app.model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ShopOrder extends EntityModel{
	private static final long serialVersionUID = 1L;
	
	private Long _id;
	private Long _visitorId;
	private Long _tid;
	private Long _oid;
	private Date _created;
	private Long _dishId;
	private String _dishName;
	/**
	 * Quantity and price are boxed and may be null. Computing a line total such as num * price
	 * unboxes both and throws NullPointerException if either is unset.
	 */
	private Integer _num;
	private Double _price;
	private String _picPath;
	private String _memo;
	
	private boolean _isDone;

	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	public Long getVisitorId() {
		return _visitorId;
	}

	public void setVisitorId(Long visitorId) {
		_visitorId = visitorId;
	}

	public Long getTid() {
		return _tid;
	}

	public void setTid(Long tid) {
		_tid = tid;
	}

	public Long getOid() {
		return _oid;
	}

	public void setOid(Long oid) {
		_oid = oid;
	}

	public Date getCreated() {
		return _created;
	}

	public void setCreated(Date created) {
		_created = created;
	}

	public Long getDishId() {
		return _dishId;
	}

	public void setDishId(Long dishId) {
		_dishId = dishId;
	}

	public String getDishName() {
		return _dishName;
	}

	public void setDishName(String dishName) {
		_dishName = dishName;
	}

	public Integer getNum() {
		return _num;
	}

	public void setNum(Integer num) {
		_num = num;
	}

	public Double getPrice() {
		return _price;
	}

	public void setPrice(Double price) {
		_price = price;
	}

	public String getPicPath() {
		return _picPath;
	}

	public void setPicPath(String picPath) {
		_picPath = picPath;
	}

	public String getMemo() {
		return _memo;
	}

	public void setMemo(String memo) {
		_memo = memo;
	}

	/**
	 * The isDone name follows the boolean getter pattern, which is why the annotation is needed
	 * here to keep the flag out of JSON.
	 */
	@JsonIgnore
	public boolean isDone() {
		return _isDone;
	}

	@JsonIgnore
	public void setDone(boolean isDone) {
		_isDone = isDone;
	}
	
	public ShopOrder()
	{}
	
	/**
	 * Copies each argument into its field. It sets _isDone to false explicitly, which matches the
	 * default value a boolean field already has.
	 */
	public ShopOrder(Long id, Long visitorId, Long tid, Long oid, Date created
			, Long dishId, String dishName, Integer num, Double price
			, String picPath, String memo)
	{
		_id = id;
		_visitorId = visitorId;
		_tid = tid;
		_oid = oid;
		_created = created;
		_dishId = dishId;
		_dishName = dishName;
		_num = num;
		_price = price;
		_picPath = picPath;
		_memo = memo;
		
		_isDone = false;
	}
}
