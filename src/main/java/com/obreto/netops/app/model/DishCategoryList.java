/*
 * Wraps a list of dish categories with a total count. The constructor sorts the given list by sort
 * value and keeps that same list, and removeDishCategoryNotInParams filters it down to a given set
 * of ids.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @类型名：DishCategoryList
 * @内容摘要：APP菜品分类列表类
 */
public class DishCategoryList extends EntityModel {
	private static final long serialVersionUID = 1L;
    private List<DishCategory> dishCateList = new ArrayList<DishCategory>();
    
    public DishCategoryList(){
    	
    }
    
    public DishCategoryList(List<DishCategory> dishCateList, Integer totalCount){
    	// Sorts the caller's list itself, so the caller sees the new order; a null list makes
    	// Collections.sort throw.
    	Collections.sort(dishCateList);
    	this.dishCateList = dishCateList;
    	
    	// A null count is stored as 0; the no-argument constructor leaves totalCount null.
    	if(totalCount != null){
    		this.totalCount = totalCount;
    	}else{
    		this.totalCount = 0;
    	}
    }
    
    public int Length(){
    	return this.dishCateList.size();
    }
	
	public List<DishCategory> getDishCateList() {
		return dishCateList;
	}

	private Integer totalCount;
	
	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	
	//根据位置获取分类
	public DishCategory getByPos(Integer position){
		// Unboxes position, so a null throws, and an index outside the list throws
		// IndexOutOfBoundsException.
		return this.dishCateList.get(position);
	}

	/**
	 * 删除不在给定id列表中的菜品分类
	 * 
	 * @param categryIdList 保留的分类id列表
	 */
	public void removeDishCategoryNotInParams(List<Long> categryIdList) {
		// A null or empty id list leaves every category in place rather than removing all of them.
		if(this.dishCateList == null || this.dishCateList.size() <= 0 || categryIdList == null || categryIdList.size() <= 0){
			return;
		}
		
		List<DishCategory> deleteCategoryList = new ArrayList<DishCategory>();
		DishCategory category;
		int length = this.dishCateList.size();
		for(int i=0; i<length; i++){
			category = this.dishCateList.get(i);
			// getId's long is boxed to Long, so contains matches ids by value. Matches are
			// collected first and removed together afterwards, so the indexed loop never sees the
			// list shrink.
			if(!categryIdList.contains(category.getId())){
				deleteCategoryList.add(category);
			}
		}

		this.dishCateList.removeAll(deleteCategoryList);
	}


}
