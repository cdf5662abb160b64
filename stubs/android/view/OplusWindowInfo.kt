/*
 * Stand-in for the phone maker's framework class android.view.OplusWindowInfo: the same window
 * record as com.oplus.app.OplusWindowInfo, which OplusWindowManager hands out.
 */
package android.view

typealias OplusWindowInfo = com.oplus.app.OplusWindowInfo
