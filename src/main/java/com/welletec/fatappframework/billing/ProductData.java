package com.welletec.fatappframework.billing;

/**
 * One product's data as handed to the engine.
 */
public class ProductData {
    public String mProduct;
    public String mTitle;
    public String mDescription;
    public String mPrice;
}
