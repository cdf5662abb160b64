package com.oplus.aiunit.translation.model;

/**
 * Stand-in for the AI Unit translation SDK's TtsAudioForm, the type its callbacks name; the project reads
 * none of its members.
 */
public class TtsAudioForm {
}
