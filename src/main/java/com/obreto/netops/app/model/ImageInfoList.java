/*
 * Wraps a list of ImageInfo with a total count stored apart from the list. Because of this,
 * length() and getTotalCount() can differ, for example 20 held out of 135 total.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;
import java.util.List;

public class ImageInfoList extends EntityModel{
	private static final long serialVersionUID = 1L;
	private List<ImageInfo> imageInfoList=new ArrayList<ImageInfo>();
	/**
	 * Null after the no-arg constructor.
	 */
	private Integer totalCount;
	
	public ImageInfoList() {
	}
	
	/**
	 * A null count becomes 0, and the list reference is kept as passed.
	 */
	public ImageInfoList(List<ImageInfo> imageInfoList,Integer totalCount) {
		this.imageInfoList=imageInfoList;
		if(totalCount!=null){
			this.totalCount=totalCount;
		}else{
			this.totalCount=0;
		}
	}

	public List<ImageInfo> getImageInfoList() {
		return imageInfoList;
	}

	public void setImageInfoList(List<ImageInfo> imageInfoList) {
		this.imageInfoList = imageInfoList;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	
	public int length(){
		return this.imageInfoList.size();
	}

	
}
