/*
 * Reads a product module's Persian name and its price from a JSON object with keys pn and p.
 */
package com.galdatro.darsyar.domain;

import org.json.JSONObject;

public class ProductModules {
    private String persianName;
    private Integer price;

    public ProductModules(String modules) throws Exception {
        JSONObject jsonObject = new JSONObject(modules);

        if (jsonObject.has("pn"))
            persianName=jsonObject.getString("pn");
        // p is read as text and then parsed, so both "5000" and 5000 give 5000. Text that is not a
        // whole number throws NumberFormatException, and a missing key leaves price null.
        if (jsonObject.has("p"))
            price=Integer.parseInt( jsonObject.getString("p"));
    }

    public String getPersianName() {
        return persianName;
    }

    public void setPersianName(String persianName) {
        this.persianName = persianName;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }
}
