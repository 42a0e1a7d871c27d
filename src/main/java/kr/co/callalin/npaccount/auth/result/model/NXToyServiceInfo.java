package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Service info of the service info result.
 */
public class NXToyServiceInfo extends NXClassInfo {
}
