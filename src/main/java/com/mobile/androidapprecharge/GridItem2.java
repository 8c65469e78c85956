/*
 * Mutable holder for one record's values, each a String with a plain getter and setter. Every
 * field starts null, and nothing is checked or converted, so amounts, balances and dates are
 * stored exactly as given. Any parsing or formatting is left to the code that reads them, and
 * setting a field again simply replaces the earlier value.
 */
package com.mobile.androidapprecharge;

public class GridItem2 {
    /**
     * There is no equals or hashCode, so two instances holding the same values still compare
     * unequal and work as distinct keys.
     */
    private String rechargeid;
    private String user;
    private String opname;
    private String servicetype;
    private String number;
    private String operatorid;
    private String commamt;
    private String amount;
    private String cost;
    private String balance;
    private String status;
    private String dispute;
    private String rechargedate;
    private String image;

    public String getRechargeid() {
        return rechargeid;
    }

    public void setRechargeid(String rechargeid) {
        this.rechargeid = rechargeid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getOpname() {
        return opname;
    }

    public void setOpname(String opname) {
        this.opname = opname;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getCommamt() {
        return commamt;
    }

    public void setCommamt(String commamt) {
        this.commamt = commamt;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDispute() {
        return dispute;
    }

    public void setDispute(String dispute) {
        this.dispute = dispute;
    }

    public String getRechargedate() {
        return rechargedate;
    }

    public void setRechargedate(String rechargedate) {
        this.rechargedate = rechargedate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
