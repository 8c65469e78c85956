/*
 * Holds one record that SendMoney builds from each Recharge element of its server reply. It keeps
 * five strings (id, name, bank, IFSC code and account), and each is null until its setter is
 * called.
 */
package com.mobile.androidapprecharge;

public class GridItem8 {
    private String id;
    private String name;
    private String bank;
    private String ifsc;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
