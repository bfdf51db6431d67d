/*
 * Value holder for one display section: a category name, an item count and the section's index,
 * all set together by its only constructor.
 */
package com.obreto.netops.app.model;

public class DishSection extends EntityModel {
	
	private static final long serialVersionUID = 1L;
	
	private String CateName;
	/**
	 * Boxed, so each of these may be null when the constructor is given null.
	 */
	private Integer Count;
	private Integer SectionIndex;
	
	public DishSection(String cateName,Integer count,Integer index)
	{
		this.CateName = cateName;
		this.Count = count;
		this.SectionIndex = index;
	}
	
	public void setCateName(String cateName)
	{ this.CateName = cateName;}
	public String getCateName() { return CateName;}
	
	public void setCount(Integer count)
	{ this.Count = count;}
	public Integer getCount() { return Count;}

	public void setSectionIndex(Integer index)
	{ this.SectionIndex = index;}
	public Integer getSectionIndex() { return SectionIndex;}
}
