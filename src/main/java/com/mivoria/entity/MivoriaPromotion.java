/*
 * Plain data holder for one promotion: an id, a reduce amount and a satisfy amount held as
 * BigDecimal, and a visitor id. The getters and setters store and return values unchanged, with no
 * checks, so every field may be null.
 */
package com.mivoria.entity;

import java.math.BigDecimal;

public class MivoriaPromotion {

    private Long id;
    private BigDecimal reduceAmount;
    private BigDecimal satisfyAmount;
    private Long visitorId;
    
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public BigDecimal getReduceAmount() {
        return reduceAmount;
    }
    public void setReduceAmount(BigDecimal reduceAmount) {
        this.reduceAmount = reduceAmount;
    }
    public BigDecimal getSatisfyAmount() {
        return satisfyAmount;
    }
    public void setSatisfyAmount(BigDecimal satisfyAmount) {
        this.satisfyAmount = satisfyAmount;
    }
    public Long getVisitorId() {
        return visitorId;
    }
    public void setVisitorId(Long visitorId) {
        this.visitorId = visitorId;
    }
    
    

}
