/*
 * Implements NetworkManager2 without declaring any members of its own.
 */
package app.runtime;

public class DefaultPolicy implements NetworkManager2 {
}
