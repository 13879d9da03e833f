package com.calviza.tvonlineGen2.item;

import java.util.ArrayList;

/**
 * The category2 answer: every category with its channels.
 */
public class CategoryAndChannel extends Response {
    private ArrayList<Category> category = new ArrayList<Category>();

    public ArrayList<Category> getCategory() {
        return category;
    }
}
