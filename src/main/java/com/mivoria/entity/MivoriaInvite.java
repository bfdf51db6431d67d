/*
 * Plain data holder for one invite record: the invitee's id and name, a confirmation date and a
 * BigDecimal amount. Each field is read and written through a getter and setter that do no checks,
 * so any of them may be null.
 */
package com.mivoria.entity;

import java.math.BigDecimal;
import java.util.Date;

public class MivoriaInvite {

    private Long inviteeId;
    private Date confirmDate;
    private BigDecimal amount;
    private String inviteeName;

    public Long getInviteeId() {
        return inviteeId;
    }

    public void setInviteeId(Long inviteeId) {
        this.inviteeId = inviteeId;
    }

    public Date getConfirmDate() {
        return confirmDate;
    }

    /**
     * The Date is mutable and is stored as the same reference the caller passes in, so later
     * changes to it by the caller show here.
     */
    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getInviteeName() {
        return inviteeName;
    }

    public void setInviteeName(String inviteeName) {
        this.inviteeName = inviteeName;
    }

}
