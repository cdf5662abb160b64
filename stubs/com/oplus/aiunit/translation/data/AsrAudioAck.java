package com.oplus.aiunit.translation.data;

/**
 * Stand-in for the AI Unit translation SDK's AsrAudioAck, the type AsrRspCallback names; the project reads
 * none of its members.
 */
public class AsrAudioAck {
}
