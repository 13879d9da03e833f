package com.calviza.tvonlineGen2.item;

/**
 * One channel as the backend sends it: its id, English and Thai names, and icon URL.
 */
public class Channel {
    private int id;
    private String name;
    private String nameTH;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameTH() {
        return nameTH;
    }

    public String getImage() {
        return image;
    }
}
