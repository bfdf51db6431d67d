/*
 * Serializable base for the models, sharing a UTF-8 charset name and the root node name.
 */
package com.obreto.netops.app.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public final static String CharsetName = "UTF-8";
	
	public final static String NODE_ROOT = "netops"; // 根节点
}
