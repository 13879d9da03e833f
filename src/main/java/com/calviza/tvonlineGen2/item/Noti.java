package com.calviza.tvonlineGen2.item;

/**
 * One notice of the notification answer. The app reads none of its fields yet.
 */
public class Noti {
}
