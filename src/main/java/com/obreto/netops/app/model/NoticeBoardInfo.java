/*
 * Carries a single notice text string, set by the constructor or the setter and null after the
 * no-arg constructor.
 */
package com.obreto.netops.app.model;

public class NoticeBoardInfo extends EntityModel {
    private static final long serialVersionUID = 1L;
    private String noticeInfo;
    public NoticeBoardInfo(){
    	
    }
    
    public NoticeBoardInfo(String noticeInfo){
    	this.noticeInfo = noticeInfo;
    }
    
    public void setNoticeInfo(String noticeInfo)
    {
    	this.noticeInfo = noticeInfo;
    }
    
    public String getNoticeInfo()
    {
    	return this.noticeInfo;
    }
}
