/*
 * Stand-in for the Pantanal card host SDK enum com.oplus.pantanal.seedling.bean.SeedlingHostEnum:
 * the places the host can show a card.
 */
package com.oplus.pantanal.seedling.bean;

public enum SeedlingHostEnum { Notification, StatusBar }
