package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Platform user info part of the user info result.
 */
public class NXPToyPlatformUserInfo extends NXClassInfo {
}
