package kr.co.callalin.mdev.network.session.internal;

/**
 * The connection state of a session, as NXPSessionUtil reads it.
 */
public enum NXPReadyState {
    NOT_YET_CONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
