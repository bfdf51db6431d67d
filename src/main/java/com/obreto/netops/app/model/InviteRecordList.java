/*
 * Holds a page of invite records with a total record count and a total reward amount. Both totals
 * are plain ints, and their setters turn a null argument into 0.
 */
package com.obreto.netops.app.model;

import java.util.ArrayList;
import java.util.List;

public class InviteRecordList extends EntityModel {

	private static final long serialVersionUID = 1L;

	private List<InviteRecord> recordList = new ArrayList<InviteRecord>();

	/**
	 * The constructor takes an int directly, so no null mapping is needed there.
	 */
	private int totalCount;
	
	//总的邀请奖励的钱数
	private int totalAmount;

	public InviteRecordList() {

	}

	public InviteRecordList(List<InviteRecord> recordList, int totalCount) {
		this.recordList = recordList;
		this.totalCount = totalCount;
	}

	public List<InviteRecord> getInviteRecordList() {
		return this.recordList;
	}

	public void setInviteRecordList(List<InviteRecord> recordList) {
		this.recordList = recordList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = (totalCount != null) ? totalCount : 0;
	}

	public int getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Only this setter writes the total amount; both constructors leave it at 0.
	 */
	public void setTotalAmount(Integer totalAmount) {
		this.totalAmount = (totalAmount != null) ? totalAmount : 0;
	}

	public int Length() {
		return this.recordList.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0..Length()-1.
	 */
	public InviteRecord getByPos(int position) {
		return this.recordList.get(position);
	}
	
}
