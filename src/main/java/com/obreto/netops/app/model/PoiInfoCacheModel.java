/*
 * Wraps a list of AppPoiInfo, kept by reference and null after the no-arg constructor. It extends
 * BaseModel, so it has no cache key.
 */
package com.obreto.netops.app.model;

import java.util.List;

public class PoiInfoCacheModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private List<AppPoiInfo> list;

	public List<AppPoiInfo> getList() {
		return list;
	}

	public void setList(List<AppPoiInfo> list) {
		this.list = list;
	}

	public PoiInfoCacheModel() {
	}

	public PoiInfoCacheModel(List<AppPoiInfo> list) {
		this.list = list;
	}
}
