package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One settings plate: its title, code, group and items.
 */
public class NXToyBasePlate extends NXClassInfo {
    public String title;
    public String code;
    public int group;
    /**
     * Not initialized, so items is null, not an empty list, until filled.
     */
    public List<NXToyPlateInfo> items;
}
