/*
 * Describes a shareable invite resource with an id, a name, a resource name, a value string, a
 * type and two text values. It declares no constructor, so all of these stay null until set.
 * Several accessors are named differently from their fields: resourcesValue reads and writes _url,
 * value1 maps to _title and value2 maps to _description. As a result, its bean property names
 * match those of Resources.
 */
package com.obreto.netops.app.model;

public class InviteShare extends EntityModel {

	private static final long serialVersionUID = 1L;

	private Long _id;

	private String _name;

	private String _resourcesName;

	private String _url;

	private String _type;

	private String _title;

	private String _description;

	public Long getId() {
		return this._id;
	}
	
	public void setId(Long _Id) {
		this._id = _Id;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public String getResourcesName() {
		return this._resourcesName;
	}

	public void setResourcesName(String _resourcesName) {
		this._resourcesName = _resourcesName;
	}

	public void setResourcesValue(String _url) {
		this._url = _url;
	}

	public String getResourcesValue() {
		return this._url;
	}

	public String getType() {
		return this._type;
	}

	public void setType(String _type) {
		this._type = _type;
	}

	public void setValue1(String _title) {
		this._title = _title;
	}

	public String getValue1() {
		return this._title;
	}

	public void setValue2(String _description) {
		this._description = _description;
	}

	public String getValue2() {
		return this._description;
	}

}
