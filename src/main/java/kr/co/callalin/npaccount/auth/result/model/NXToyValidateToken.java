package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Token validation part of the enterToy response.
 */
public class NXToyValidateToken extends NXClassInfo {
}
