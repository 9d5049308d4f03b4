package com.pelvinex.cbp.external.common;

/**
 * Month and year of a card or token expiry, as the server sends them.
 */
public class ExpirationDate {
    private String month;
    private String year;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
