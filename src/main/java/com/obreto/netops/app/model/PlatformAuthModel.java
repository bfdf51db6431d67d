/*
 * Holds a platform auth type from ConstantHelper together with an id and a secreat string. It
 * extends BaseModel directly, so unlike the EntityModel classes it carries no cache key.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.ConstantHelper;

public class PlatformAuthModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	private ConstantHelper.PlatformAuthType type;
	private String id;
	private String secreat;

	public ConstantHelper.PlatformAuthType getType() {
		return type;
	}

	public void setType(ConstantHelper.PlatformAuthType type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSecreat() {
		return secreat;
	}

	public void setSecreat(String secreat) {
		this.secreat = secreat;
	}

	public PlatformAuthModel() {
	}

	/**
	 * Stores all three arguments as given.
	 */
	public PlatformAuthModel(ConstantHelper.PlatformAuthType type, String id, String secreat) {
		this.type = type;
		this.id = id;
		this.secreat = secreat;
	}
}
