package com.oplus.aiunit.core.callback;

/**
 * Stand-in for the AI Unit platform's capability state hooks (DetectStateCallback); the project
 * calls none of its members.
 */
public interface DetectStateCallback {
}
