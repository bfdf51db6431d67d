/*
 * Wraps a page of DishInfo groups with a total count. The list-taking constructor sorts the given
 * list in place by ascending sort before keeping it, so the caller's list is reordered too.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DishInfoList extends EntityModel{

	private static final long serialVersionUID = 1L;
    private List<DishInfo> dishInfoList=new ArrayList<DishInfo>();
    /**
     * Null only after the no-arg constructor; the other constructor maps a null count to 0.
     */
    private Integer totalCount;
	
    public DishInfoList(){
	}
	public DishInfoList(List<DishInfo> dishInfoList,Integer totalCount) {
		Collections.sort(dishInfoList);
		this.dishInfoList = dishInfoList;
		if (totalCount != null) {
			this.totalCount = totalCount;
		} else {
			this.totalCount = 0;
		}
	}
	public int Length(){
		return this.dishInfoList.size();
	}
	public List<DishInfo> getDishInfoList() {
		return dishInfoList;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	/**
	 * The Integer is unboxed, so a null position throws, and a position outside 0..Length()-1
	 * throws IndexOutOfBoundsException.
	 */
	public DishInfo getByPos(Integer position){
		return this.dishInfoList.get(position);
	}
}
