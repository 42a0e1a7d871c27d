package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The Eve user info that the Eve web page saves: its token and player id.
 */
public class NXPToyEveUserInfo extends NXClassInfo {
    /**
     * These fields are public so that toMap and toString include them.
     */
    public String token;
    public String playerId;
}
