/*
 * Holds a dish category record that orders only by its sort value. Categories with equal sort
 * compare as 0, and since Collections.sort is stable they keep their input order.
 */
package com.obreto.netops.app.model;

import java.util.Date;

/**
 * 菜品分类
 *
 */
public class DishCategory extends EntityModel implements Comparable<DishCategory>{
	
	private static final long serialVersionUID = 1L;
	
	private long _id;
    private long _visitorId;
    private String _name;
    
    private Date _created;
    private Date _modified;
    private int _sort;
    
    private int _isDeleted;
    
    private int _type;

    
    /**
     * Returns the primitive id, which DishCategoryList boxes for its contains check.
     */
    public long getId() {
		return _id;
	}
    
	public void setId(long id) {
		this._id = id;
	}
	
	
	public long getVisitorId() {
		return _visitorId;
	}
    
	public void setVisitorId(long visitorId) {
		this._visitorId = visitorId;
	}
	
	public String getName() {
		return _name;
	}
    
	public void setName(String name) {
		this._name = name;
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
	
	public int getSort() {
		return _sort;
	}
    
	public void setSort(int sort) {
		this._sort = sort;
	}
	
	public int getIsDeleted() {
		return _isDeleted;
	}
    
	public void setIsDeleted(int isDeleted) {
		this._isDeleted = isDeleted;
	}
	
	public int getType() {
		return _type;
	}
     
	public void setType(int type) {
		this._type = type;
	}
		
	
	public DishCategory() {
	}

	
	/**
	 * Sets every stored field; the default constructor leaves numbers at 0 and references null.
	 */
	public DishCategory(long id, long visitorId, String name, Date created,
			Date modified, int sort, int isDeleted, int type) {
		this._id = id;
		this._visitorId = visitorId;
		this._name = name;
		this._created = created;
		this._modified = modified;
		this._sort = sort;
		this._isDeleted = isDeleted;
		this._type = type;
	}

	@Override
	public int compareTo(DishCategory another) {
		// Example: sort 1 against sort 3 gives -1, sort 3 against 1 gives 1, equal sorts give 0.
		return (this.getSort() > another.getSort())
    			? 1 : (this.getSort() < another.getSort())
    			  ? -1 : 0;
	}
   
}
