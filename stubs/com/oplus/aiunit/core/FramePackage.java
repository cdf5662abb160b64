package com.oplus.aiunit.core;

/**
 * Stand-in for the AI Unit platform's frame (com.oplus.aiunit.core.FramePackage): the parameters of
 * one request and, once processed, its "package::json_result".
 */
public class FramePackage extends ParamPackage {
}
