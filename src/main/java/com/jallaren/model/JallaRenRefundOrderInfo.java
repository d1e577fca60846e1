/*
 * Plain holder for one refunded order. Every field is a String and nothing is checked.
 */
package com.jallaren.model;

/**
 * One refunded order to be paid again; account is the price.
 */
public class JallaRenRefundOrderInfo {

    private String orderId;
    /**
     * The order's price, kept as text next to its currency.
     */
    private String account;
    /**
     * Currency of the price; no code format is fixed here.
     */
    private String currency;
    private String productId;
    private String productName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
