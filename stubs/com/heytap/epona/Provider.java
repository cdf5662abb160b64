/*
 * Stand-in for the IPC router SDK interface com.heytap.epona.Provider: a component that serves
 * requests.
 */
package com.heytap.epona;

public interface Provider {
}
