package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Migration data of one device (current or stored).
 */
public class NXToyMigrationDataInfo extends NXClassInfo {
}
