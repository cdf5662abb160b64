/*
 * Stand-in for the phone maker's capability-service SDK class
 * com.oplus.ocs.base.internal.ClientSettings: settings handed to a client builder.
 */
package com.oplus.ocs.base.internal;

public class ClientSettings {
}
