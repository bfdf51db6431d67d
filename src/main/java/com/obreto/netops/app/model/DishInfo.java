/*
 * Holds one named group of Dish entries for a visitor id, with created and modified dates, an int
 * sort key and int deleted and type values. Its natural order compares only the sort key, which
 * DishInfoList uses when it sorts a page of groups at construction.
 */
package com.obreto.netops.app.model;

import java.util.Date;
import java.util.List;

public class DishInfo extends EntityModel implements Comparable<DishInfo> {
	private static final long serialVersionUID = 1L;

	private long _id;
	private long _visitorId;
	private String _name;
	private Date _created;
	private Date _modified;
	/**
	 * Ordering key read by compareTo; as an int it is 0 when never set.
	 */
	private int _sort;
	private int _isDeleted;
	private int _type;
	/**
	 * Holds the caller's list reference as given and is null until set.
	 */
	private List<Dish> _dishList;

	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public long getVisitorId() {
		return _visitorId;
	}

	public void setVisitorId(long visitorId) {
		_visitorId = visitorId;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Date getCreated() {
		return _created;
	}

	public void setCreated(Date created) {
		_created = created;
	}

	public Date getModified() {
		return _modified;
	}

	public void setModified(Date modified) {
		_modified = modified;
	}

	public int getSort() {
		return _sort;
	}

	public void setSort(int sort) {
		_sort = sort;
	}

	public int getIsDeleted() {
		return _isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		_isDeleted = isDeleted;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		_type = type;
	}

	public void setDishList(List<Dish> dishs) {
		this._dishList = dishs;
	}

	public List<Dish> getDishList() {
		return this._dishList;
	}

	public DishInfo() {
	}
	
	public DishInfo(long id, long visitorId, String name, Date created, Date modified, int sort, int isDeleted, int type,
		        List<Dish> dishs) {
		super();
		this._id = id;
		this._visitorId = visitorId;
		this._name = name;
		this._created = created;
		this._modified = modified;
		this._sort = sort;
		this._isDeleted = isDeleted;
		this._type = type;
		this._dishList = dishs;
	}

	/**
	 * Returns -1, 0 or 1 by ascending sort. With sorts 2 and 5, the outer test sees 2 <= 5 and the
	 * inner test sees 2 != 5, so the result is -1. Only sort is compared, so two groups with equal
	 * sort rank as equal, and a TreeSet would keep just one of them.
	 */
	@Override
	public int compareTo(DishInfo another) {
		return this.getSort() <= another.getSort() ? (this.getSort() == another.getSort() ? 0 : -1 )  : 1 ;
	}
	
}
