/*
 * Immutable event value telling listeners whether the recorder connection is up or down.
 */
package com.fenlalor.client.core.events;

public class DvrConnectionChangedMessage {

    private final boolean connected;

    public DvrConnectionChangedMessage(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
