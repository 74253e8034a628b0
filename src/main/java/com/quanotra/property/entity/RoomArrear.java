/*
 * Groups the arrear details of one charge item under that item's id and name, with a selection
 * flag that starts at "2" and a total that getTotalMoney fills in lazily from the chosen details.
 */
package com.quanotra.property.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 房屋欠费（按收费项目分组，含欠费明细）
 */
public class RoomArrear {
    private String itemId;
    private String itemName;
    /** 本组已选明细的合计金额 */
    private String totalMoney;
    /** 0 未选，1 部分选中，2 全选（明细默认全选） */
    private String isChoose = "2";
    private List<ArrearBean> duelist;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * 本组已选明细的合计；服务端未给出且尚未计算时，按已选明细的应收合计算出
     */
    public String getTotalMoney() {
        // The sum is computed only while totalMoney is null and is then cached, so later changes
        // to detail selection are not reflected until setTotalMoney(null) clears it.
        if (totalMoney == null) {
            BigDecimal sum = BigDecimal.ZERO;
            if (duelist != null) {
                for (ArrearBean bean : duelist) {
                    // A detail counts only when its isChoose equals "1" and its due amount is
                    // non-null; the amount must be numeric text, as new BigDecimal throws
                    // NumberFormatException otherwise. For example, "12.50" and "7.5" add up to
                    // "20.00".
                    if ("1".equals(bean.getIsChoose()) && bean.getDueTotalAmount() != null) {
                        sum = sum.add(new BigDecimal(bean.getDueTotalAmount()));
                    }
                }
            }
            // With a null or empty list, or no chosen details, the cached total becomes "0".
            totalMoney = sum.toString();
        }
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }

    public List<ArrearBean> getDuelist() {
        return duelist;
    }

    public void setDuelist(List<ArrearBean> duelist) {
        this.duelist = duelist;
    }
}
