package com.oplus.aiunit.translation.data;

/**
 * Stand-in for the AI Unit translation SDK's AsrTtsAck, the type AsrRspCallback names; the project reads
 * none of its members.
 */
public class AsrTtsAck {
}
