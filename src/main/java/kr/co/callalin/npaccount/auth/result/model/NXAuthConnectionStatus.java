package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Connection state of one SNS provider: its service name, login type and 1 when connected.
 */
public class NXAuthConnectionStatus extends NXClassInfo {
    public String name;
    public int type;
    /**
     * An int, not a boolean, so it is compared as a number.
     */
    public int isConnect;
}
