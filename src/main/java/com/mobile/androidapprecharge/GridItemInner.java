/*
 * Holds a title and an amount as plain Strings, null until set, with no validation or conversion.
 */
package com.mobile.androidapprecharge;

public class GridItemInner {
    private String title;
    private String amount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
