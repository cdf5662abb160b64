package com.oplus.aiunit.translation.model;

/**
 * Stand-in for the AI Unit translation SDK's OdinWebsocketBaseRsp, the type its callbacks name; the project reads
 * none of its members.
 */
public class OdinWebsocketBaseRsp {
}
