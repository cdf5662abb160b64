/*
 * Stand-in for the Pantanal card host SDK enum com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum:
 * START shows the card of an intent, END takes it down.
 */
package com.oplus.pantanal.seedling.bean;

public enum SeedlingIntentFlagEnum { START, END }
