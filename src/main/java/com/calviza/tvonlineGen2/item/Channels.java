/*
 * The random-channel answer; MainActivity keeps it in Storage and shows its list in the grid.
 */
package com.calviza.tvonlineGen2.item;

import java.util.ArrayList;

/**
 * The random_channel answer.
 */
public class Channels extends Response {
    private ArrayList<Channel> channel = new ArrayList<Channel>();

    public ArrayList<Channel> getChannel() {
        return channel;
    }
}
