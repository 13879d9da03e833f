package com.calviza.tvonlineGen2.item;

/**
 * What every backend answer carries: whether the call succeeded.
 */
public class Response {
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
