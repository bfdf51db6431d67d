/*
 * Base for the entity models here; cacheKey is protected so subclasses can assign it directly.
 */
package com.obreto.netops.app.model;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 实体模型基类，带有不参与JSON序列化的cacheKey
 */
public abstract class EntityModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	protected String cacheKey;

	/**
	 * Marked on both accessors so Jackson skips the key when writing and when reading.
	 */
	@JsonIgnore
	public String getCacheKey() {
		return cacheKey;
	}

	@JsonIgnore
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

}
