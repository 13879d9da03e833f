/*
 * Gson target for the notification reply; its noti list holds the Noti items.
 */
package com.calviza.tvonlineGen2.item;

import java.util.ArrayList;

public class Notis extends Response {
    private ArrayList<Noti> noti = new ArrayList<Noti>();

    public ArrayList<Noti> getNoti() {
        return noti;
    }
}
