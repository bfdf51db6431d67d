/*
 * Holds a page of Dish entries and groups them for display. The constructor gives each dish a
 * section sort from its recommend type (1, 2 or 3) and records the distinct category ids.
 * setDishCategorySort later copies each category's sort onto matching dishes and re-sorts the
 * list. Recommended and new dishes are moved into a shared category with id 0 under one fixed
 * name.
 */
package com.obreto.netops.app.model;

import android.support.v4.util.LongSparseArray;

import com.obreto.netops.app.common.ConstantHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DishList extends EntityModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Neither constructor sets it, so it stays 0 until setPageSize is called.
	 */
	private int pageSize;
	private List<Dish> dishList = new ArrayList<Dish>();
	private List<Long> categoryIdList = new ArrayList<Long>();
	private Integer totalCount;

	public DishList() {
	}

	public DishList(List<Dish> dishlist, Integer totalCount) {

		// A dish whose recommend type matches none of the three values keeps its existing section
		// sort and category.
		for (Dish tmp : dishlist) {
			int rt = tmp.getRecommendType();
			if (rt == ConstantHelper.RecommendType.NotRecommend.getValue()) {
				tmp.setSectionSort(3);
			} else if (rt == ConstantHelper.RecommendType.Recommend.getValue()) {
				tmp.setSectionSort(1);
				tmp.setCategoryId((long) 0);
				tmp.setCategoryName("推荐");
			} else if (rt == ConstantHelper.RecommendType.NEW.getValue()) {
				tmp.setSectionSort(2);
				tmp.setCategoryId((long) 0);
				tmp.setCategoryName("推荐");
			}

			// The id is read after the remap, so recommended and new dishes add id 0 just once.
			// For example, types Recommend, NotRecommend in category 7, and NEW give [0, 7], in
			// first-seen order.
			Long cid = tmp.getCategoryId();
			if (!this.categoryIdList.contains(cid)) {
				this.categoryIdList.add(cid);
			}
		}

		// Kept by reference in input order; sorting happens only in setDishCategorySort.
		this.dishList = dishlist;
		if (totalCount != null) {
			this.totalCount = totalCount;
		} else {
			this.totalCount = 0;
		}
	}

	public List<Long> getDishCategoryIdList() {
		return this.categoryIdList;
	}

	public void setDishCategorySort(DishCategoryList cateList) {
		if (cateList == null)
			return;
		if (this.dishList == null)
			return;

		List<DishCategory> dishCates = cateList.getDishCateList();
		if (dishCates == null)
			return;

		// When an appended id is not above every earlier key, append falls back to a keyed put, so
		// a repeated category id keeps the last one seen.
		LongSparseArray<DishCategory> dishCateArray = new LongSparseArray<DishCategory>();
		for (DishCategory cate : dishCates) {
			dishCateArray.append(cate.getId(), cate);
		}

		for (Dish dish : this.dishList) {
			Long cid = dish.getCategoryId();
			DishCategory cate = dishCateArray.get(cid);
			// A dish with no matching category keeps its previous category sort; this includes the
			// id 0 section unless some category has id 0.
			if (cate != null) {
				dish.setCategorySort(cate.getSort());
			}
		}
		// Runs only after every matching dish has its category sort set.
		Collections.sort(this.dishList);
	}

	public int Length() {
		return this.dishList.size();
	}

	public List<Dish> getDishList() {
		return dishList;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pagesize) {
		this.pageSize = pagesize;
	}

	public Dish getByPos(Integer position) {
		return this.dishList.get(position);
	}
}
