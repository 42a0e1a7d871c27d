/*
 * Holds a title, a code and an untyped meta map as public fields on an NXClassInfo subclass.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.Map;

public class NXToyPlateInfo extends NXClassInfo {
        public String title;
        public String code;
        public Map<?, ?> meta;
}
