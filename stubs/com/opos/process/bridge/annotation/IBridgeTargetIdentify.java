/*
 * Stand-in for the cross-process bridge SDK interface
 * com.opos.process.bridge.annotation.IBridgeTargetIdentify: marks what a bridge request is aimed
 * at.
 */
package com.opos.process.bridge.annotation;

public interface IBridgeTargetIdentify {
}
