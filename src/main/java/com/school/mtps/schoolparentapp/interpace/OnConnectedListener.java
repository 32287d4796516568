/*
 * Callback that NetworkConnection.isOnline runs when a network is connected, before it returns
 * true.
 */
package com.school.mtps.schoolparentapp.interpace;

public interface OnConnectedListener {
    void httpConnect();
}
