package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Nexon (KRPC) user info sent with a login or user info result.
 */
public class NXToyNexonUserInfo extends NXClassInfo {
}
