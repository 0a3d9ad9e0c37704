/*
 * Mutable bean for one purchasable package: a key, a name, a description, a price and an original
 * value. Every field is a String, so price text keeps whatever form it was given, and nothing here
 * parses or compares it.
 */
package com.telvatro.tool.payment.models;

public class PackageItem {
    private String packageKey;
    private String name;
    private String desc;
    private String price;
    private String original;

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
