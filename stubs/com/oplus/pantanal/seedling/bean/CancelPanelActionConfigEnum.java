/*
 * Stand-in for the Pantanal card host SDK enum com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum:
 * what a card does when its panel is dismissed.
 */
package com.oplus.pantanal.seedling.bean;

public enum CancelPanelActionConfigEnum { Retract, Disappear }
