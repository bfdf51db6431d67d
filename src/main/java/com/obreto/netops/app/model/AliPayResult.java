/*
 * Payment result holding a Long tid and a Boolean result, set through the two-argument constructor
 * or the setters; both start as null with the empty constructor.
 */
package com.obreto.netops.app.model;

public class AliPayResult extends EntityModel
{
	private static final long serialVersionUID = 1L;
	
	private Long _tid;
	
	public Long getTid()
	{
		return _tid;
	}

	public void setTid(Long tid)
	{
		_tid = tid;
	}
	
	private Boolean _result;
	public Boolean getResult()
	{
		return _result;
	}

	public void setResult(Boolean result)
	{
		_result = result;
	}
	
	public AliPayResult()
	{
	}
	
	public AliPayResult(Long tid, Boolean result)
	{
		_tid = tid;
		_result = result;
	}
}
