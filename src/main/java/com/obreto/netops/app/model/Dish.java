/*
 * Holds a dish record with plain accessors and an ordering used to sort dishes by category sort,
 * then section sort, then id. The two sort keys are transient and their accessors carry
 * @JsonIgnore, so both stay out of Java serialization and Jackson JSON. The two full constructors
 * differ only in whether last-month sales is given, and both zero the sort keys.
 */
package com.obreto.netops.app.model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 菜品
 *
 */
public class Dish extends EntityModel implements Comparable<Dish>{

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a primitive; getId boxes it into a Long, so the getter never returns null.
	 */
	private long _id;
	private long _visitorId;
	
	private String _name;
	private long _categoryId;
	private String _categoryName;
	
	private double _price;
	private String _picPath;
	private String _description;
	
	private int _hotLevel;
	
	private int _isRecommend;
	private int _recommendType;
	private int _isList;
	
	private Date _created;
	private Date _modified;
	private Date _listTime;
	private Date _delListTime;
	
	private int _isDeleted;
	
	private int _totalSales;
	private int _lastMonthSales;
	
	/**
	 * Ordering keys for compareTo, set by callers through setCategorySort and setSectionSort; they
	 * start at 0.
	 */
	private transient int _categorySort;
	private transient int _sectionSort;
	
    
	
	

	public Long getId() {
		return _id;
	}
    
	public void setId(long id) {
		this._id = id;
	}
	
	public Long getVisitorId() {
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
	
	public Long getCategoryId() {
		return _categoryId;
	}
    
	public void setCategoryId(long categoryId) {
		this._categoryId = categoryId;
	}
	
	public String getCategoryName() {
		return _categoryName;
	}
    
	public void setCategoryName(String categoryName) {
		this._categoryName = categoryName;
	}
	
	public Double getPrice() {
		return _price;
	}
    
	public void setPrice(double price) {
		this._price = price;
	}
	
	public String getPicPath() {
		return _picPath;
	}
    
	public void setPicPath(String picPath) {
		this._picPath = picPath;
	}
	
	public String getDescription() {
		return _description;
	}
    
	public void setDescription(String description) {
		this._description = description;
	}
	
	public int getHotLevel() {
		return _hotLevel;
	}
    
	public void setHotLevel(int hotLevel) {
		this._hotLevel = hotLevel;
	}
	
	public int getIsRecommend() {
		return _isRecommend;
	}
    
	public void setIsRecommend(int isRecommend) {
		this._isRecommend = isRecommend;
	}
	
	public int getRecommendType() {
		return _recommendType;
	}
    
	public void setRecommendType(int recommendType) {
		this._recommendType = recommendType;
	}
	
	public int getIsList() {
		return _isList;
	}
    
	public void setIsList(int isList) {
		this._isList = isList;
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
	
	public Date getListTime() {
		return _listTime;
	}
    
	public void setListTime(Date listTime) {
		this._listTime = listTime;
	}
	
	public Date getDelListTime() {
		return _delListTime;
	}
    
	public void setDelListTime(Date delListTime) {
		this._delListTime = delListTime;
	}
	
	public int getisDeleted() {
		return _isDeleted;
	}
    
	public void setisDeleted(int isDeleted) {
		this._isDeleted = isDeleted;
	}
	
	public int getTotalSales() {
		return _totalSales;
	}
    
	public void setTotalSales(int totalSales) {
		this._totalSales = totalSales;
	}
	
	@JsonIgnore
	public int getCategorySort() {
		return _categorySort;
	}
	
	@JsonIgnore
    public void setCategorySort(int sort) {
        this._categorySort = sort;
    }
	
	@JsonIgnore
	public int getSectionSort() {
		return _sectionSort;
	}
	
	@JsonIgnore
    public void setSectionSort(int sort) {
        this._sectionSort = sort;
    }
	
	
	public Dish() {
	}
	
    /**
     * Sets every stored field, including last-month sales, and zeroes both sort keys.
     */
    public Dish(long id, long visitorId, String name, long categoryId,
			String categoryName, double price, String picPath,
			String description, int hotLevel, int isRecommend,
			int recommendType, int isList, Date created, Date modified,
			Date listTime, Date delListTime, int isDeleted, int totalSales, int lastMonthSales) {
		this._id = id;
		this._visitorId = visitorId;
		this._name = name;
		this._categoryId = categoryId;
		this._categoryName = categoryName;
		this._price = price;
		this._picPath = picPath;
		this._description = description;
		this._hotLevel = hotLevel;
		this._isRecommend = isRecommend;
		this._recommendType = recommendType;
		this._isList = isList;
		this._created = created;
		this._modified = modified;
		this._listTime = listTime;
		this._delListTime = delListTime;
		this._isDeleted = isDeleted;
		this._totalSales = totalSales;
		this._lastMonthSales = lastMonthSales;
		
		this._categorySort = 0;
		this._sectionSort = 0;
	}

    
    /**
     * Like the constructor above but without last-month sales, which stays 0.
     */
    public Dish(long id, long visitorId, String name, long categoryId,
			String categoryName, double price, String picPath,
			String description, int hotLevel, int isRecommend,
			int recommendType, int isList, Date created, Date modified,
			Date listTime, Date delListTime, int isDeleted, int totalSales) {
		this._id = id;
		this._visitorId = visitorId;
		this._name = name;
		this._categoryId = categoryId;
		this._categoryName = categoryName;
		this._price = price;
		this._picPath = picPath;
		this._description = description;
		this._hotLevel = hotLevel;
		this._isRecommend = isRecommend;
		this._recommendType = recommendType;
		this._isList = isList;
		this._created = created;
		this._modified = modified;
		this._listTime = listTime;
		this._delListTime = delListTime;
		this._isDeleted = isDeleted;
		this._totalSales = totalSales;
		
		this._categorySort = 0;
		this._sectionSort = 0;
	}




    /**
	 * 获取销量（最近一个月）
	 */
	public int getSoldCount(){
		// Reads the same field as getLastMonthSales.
		return this._lastMonthSales;
	}

	/**
	 * setSoldCount and setLastMonthSales write one field, so whichever runs last wins.
	 */
	public void setSoldCount(int soldCount) {
		this._lastMonthSales = soldCount;
	}

	public int getLastMonthSales() {
		return _lastMonthSales;
	}

	public void setLastMonthSales(int lastMonthSales) {
		this._lastMonthSales = lastMonthSales;
	}

	//  大于返回1， 等于返回0，小于返回-1，
	@Override
	public int compareTo(Dish dish){
		// Returns 1 when this category sort is larger and -1 when smaller. Equal category sorts
		// fall to section sort, then to id. E.g. category 2 vs 2 with section 5 vs 3 returns 1;
		// equal category, section and id return 0.
		return (this.getCategorySort() <= dish.getCategorySort()
				? (this.getCategorySort() < dish.getCategorySort()
						? -1
						: (this.getCategorySort() == dish.getCategorySort()
								? (this.getSectionSort() > dish.getSectionSort()
										? 1
										: this.getSectionSort() < dish.getSectionSort()
										  ? -1
										  : this.getSectionSort() == dish.getSectionSort()
										    ? (this.getId() > dish.getId()
										    		? 1
										    		: this.getId() < dish.getId()
										    		  ? -1
										    		  : 0)
										    : 0)
							    : 0))
                : 1);
	}
	

}
