/*
 * Adds one free Object value to BaseModel; the public tag field only holds the text "tag",
 * separate from that value.
 */
package com.obreto.netops.app.model;

/**
 * 业务传递的通用Model，额外增加了一个Object类型传参
 */
public class CommonModel extends BaseModel
{
	private static final long serialVersionUID = 1L;
	
	private Object _tag;
	public Object getTag()
	{
		return _tag;
	}
	public void setTag(Object tag)
	{
		_tag = tag;
	}
	
	public String tag = "tag";
}
