/*
 * Holds one invitation reward that was received: the invitee's id and name, when the reward was
 * confirmed, and its amount. All four are object values and stay null until set.
 */
package com.obreto.netops.app.model;

import java.util.Date;

/**
 * @Category 每个人收到邀请回执的记录
 */
public class InviteRecord extends EntityModel {
	private static final long serialVersionUID = 1L;
	/**
	 * 邀请奖励被邀请人的id
	 */
	private Long _inviteeId;

	/**
	 * 邀请奖励被邀请人的name
	 */
	private String _inviteeName;

	/**
	 * 奖励获得的时间
	 */
	private Date _confirmDate;

	/**
	 * 获得的奖励的value
	 */
	private Double _amount;

	/**
	 * Leaves all four fields null, to be filled through the setters.
	 */
	public InviteRecord() {

	}

	/**
	 * Stores the arguments as given; null values are accepted.
	 */
	public InviteRecord(Long inviteeId, String inviteeName, Date confirmDate,
			Double amount) {
		this._inviteeId = inviteeId;
		this._inviteeName = inviteeName;
		this._confirmDate = confirmDate;
		this._amount = amount;
	}

	public void setInviteeId(Long id) {
		this._inviteeId = id;
	}

	public Long getInviteeId() {
		return this._inviteeId;
	}

	public void setInviteeName(String name) {
		this._inviteeName = name;
	}

	public String getInviteeName() {
		return this._inviteeName;
	}

	public void setConfirmDate(Date date) {
		this._confirmDate = date;
	}

	public Date getConfirmDate() {
		return this._confirmDate;
	}

	public void setAmount(Double amount) {
		this._amount = amount;
	}

	public Double getAmount() {
		return this._amount;
	}

}
