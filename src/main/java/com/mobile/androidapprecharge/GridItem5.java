/*
 * Mutable holder of six String values with plain getters and setters. Each starts null and is
 * stored as given, with no checks or conversion, so balance stays text and any arithmetic needs
 * parsing by the caller.
 */
package com.mobile.androidapprecharge;

public class GridItem5 {
    private String creditid;
    private String username;
    private String name;
    private String number;
    private String balance;
    private String dmr;

    public String getCreditid() {
        return creditid;
    }

    public void setCreditid(String creditid) {
        this.creditid = creditid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDmr() {
        return dmr;
    }

    public void setDmr(String dmr) {
        this.dmr = dmr;
    }
}
