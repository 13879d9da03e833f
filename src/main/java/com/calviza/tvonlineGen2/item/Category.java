/*
 * One category's channels, scanned by MainActivity.findChannel to resolve search ids.
 */
package com.calviza.tvonlineGen2.item;

import java.util.ArrayList;

public class Category {
    private ArrayList<Channel> channel = new ArrayList<Channel>();

    public ArrayList<Channel> getChannel() {
        return channel;
    }
}
