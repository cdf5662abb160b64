/*
 * Kit failure raised when the user must log into an account first.
 */
package com.oplus.accessibilityassistant.aikit.runtime

class AccountLoginException : KitException("Please log in to your account first.")
