/*
 * Holds one resource record: an id, created and modified dates with creator and modifier strings,
 * a name, a resource name and value pair, a type, an Integer priority and two extra string values.
 * Each public constant gives its field's property name. InviteShare exposes the same property
 * names over fields of its own.
 */
package com.obreto.netops.app.model;

import java.util.Date;

public class Resources extends EntityModel {

	public static final String id = "id";

	public static final String created = "created";

	public static final String modified = "modified";

	public static final String creator = "creator";

	public static final String modifier = "modifier";

	public static final String name = "name";

	public static final String resourcesName = "resourcesName";

	public static final String resourcesValue = "resourcesValue";

	public static final String type = "type";

	public static final String priority = "priority";

	public static final String value1 = "value1";

	public static final String value2 = "value2";

	private static final long serialVersionUID = 1L;
	private Long _id;
	private java.util.Date _created;
	private java.util.Date _modified;
	private String _creator;
	private String _modifier;
	private String _name;
	private String _resourcesName;
	private String _resourcesValue;
	private String _type;
	/**
	 * Boxed, so priority may be null, and any comparison or sort by it must handle null before
	 * unboxing.
	 */
	private Integer _priority;
	private String _value1;
	private String _value2;

	public Long getId() {
		return this._id;
	}

	public void setId(Long value) {
		this._id = value;
	}

	public java.util.Date getCreated() {
		return this._created;
	}

	public void setCreated(java.util.Date value) {
		this._created = value;
	}

	public java.util.Date getModified() {
		return this._modified;
	}

	public void setModified(java.util.Date value) {
		this._modified = value;
	}

	public String getCreator() {
		return this._creator;
	}

	public void setCreator(String value) {
		this._creator = value;
	}

	public String getModifier() {
		return this._modifier;
	}

	public void setModifier(String value) {
		this._modifier = value;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String value) {
		this._name = value;
	}

	public String getResourcesName() {
		return this._resourcesName;
	}

	public void setResourcesName(String value) {
		this._resourcesName = value;
	}

	public String getResourcesValue() {
		return this._resourcesValue;
	}

	public void setResourcesValue(String value) {
		this._resourcesValue = value;
	}

	public String getType() {
		return this._type;
	}

	public void setType(String value) {
		this._type = value;
	}

	public Integer getPriority() {
		return this._priority;
	}

	public void setPriority(Integer value) {
		this._priority = value;
	}

	public String getValue1() {
		return this._value1;
	}

	public void setValue1(String value) {
		this._value1 = value;
	}

	public String getValue2() {
		return this._value2;
	}

	public void setValue2(String value) {
		this._value2 = value;
	}

	/**
	 * Six String parameters run in a row from _creator to _type, so misordered arguments compile
	 * without any error; pass them in field order.
	 */
	public Resources(Long _id, Date _created, Date _modified, String _creator, String _modifier,
	        String _name, String _resourcesName, String _resourcesValue, String _type,
	        Integer _priority, String _value1, String _value2) {
		this._id = _id;
		this._created = _created;
		this._modified = _modified;
		this._creator = _creator;
		this._modifier = _modifier;
		this._name = _name;
		this._resourcesName = _resourcesName;
		this._resourcesValue = _resourcesValue;
		this._type = _type;
		this._priority = _priority;
		this._value1 = _value1;
		this._value2 = _value2;
	}

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public Resources() {
	}

}
