/*
 * Holder of three public, mutable strings, Id, Bank and IFSCode, set together by the constructor.
 */
package com.mobile.androidapprecharge;

public class Product {
    public String Id;
    public String Bank;
    public String IFSCode;

    public Product(String Id, String Bank, String IFSCode) {
        this.Id = Id;
        this.Bank = Bank;
        this.IFSCode = IFSCode;
    }
}
