/*
 * Checks NXLocale's lookups from code text and code number back to LOCALE and COUNTRY values. Two
 * tests walk every enum value except ETC and round-trip it. The third pins down legacy Java locale
 * forms and a few fixed numbers. It also covers inputs that fall back to ETC.
 */
package com.callalin.core.locale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The locale and country mapping of NXLocale, both ways, in text and in numbers. */
public class NXLocaleTest {
    @Test
    public void everyLocaleMapsBackFromItsCodeAndNumber() {
        for (NXLocale.LOCALE locale : NXLocale.LOCALE.values()) {
            // ETC is what unknown input returns, so it is left out of the round trip.
            if (locale == NXLocale.LOCALE.ETC) continue;
            assertEquals(locale + " code", locale, NXLocale.getLocaleCode(locale.getLocaleCode()));
            // A locale's code number equals its position in the enum, so inserting or reordering
            // LOCALE values shifts every later number.
            assertEquals(locale + " number", locale.ordinal(), locale.getLocaleCodeNumber());
            assertEquals(locale + " number", locale, NXLocale.getLocaleFromCodeNumber(locale.getLocaleCodeNumber()));
        }
    }

    @Test
    public void everyCountryMapsBackFromItsCodeAndNumber() {
        for (NXLocale.COUNTRY country : NXLocale.COUNTRY.values()) {
            if (country == NXLocale.COUNTRY.ETC) continue;
            assertEquals(country + " code", country, NXLocale.getCountryCode(country.getCountryCode()));
            assertEquals(country + " number", country, NXLocale.getCountryFromCodeNumber(country.getCountryCodeNumber()));
        }
    }

    @Test
    public void legacyFormsMapInAndUnknownFormsGiveEtc() {
        // in_ID is the old form Java's Locale uses for Indonesian, and ja_JP_JP is its Japanese
        // imperial-calendar variant; both map to the usual locale.
        assertEquals(NXLocale.LOCALE.ID_ID, NXLocale.getLocaleCode("in_ID"));
        assertEquals(NXLocale.LOCALE.JA_JP, NXLocale.getLocaleCode("ja_JP_JP"));
        assertEquals(NXLocale.LOCALE.KO_KR, NXLocale.getLocaleCode("ko_KR"));
        assertEquals(9, NXLocale.LOCALE.KO_KR.getLocaleCodeNumber());
        assertEquals(114, NXLocale.LOCALE.EN_US.getLocaleCodeNumber());
        // Lookup is exact: a hyphen instead of the underscore, or upper-case language letters,
        // give ETC.
        assertEquals(NXLocale.LOCALE.ETC, NXLocale.getLocaleCode("ko-KR"));
        assertEquals(NXLocale.LOCALE.ETC, NXLocale.getLocaleCode("EN_US"));
        assertEquals(NXLocale.LOCALE.ETC, NXLocale.getLocaleFromCodeNumber(-1));
        // Country numbers are not enum positions, since Korea is 410. A lower-case country code
        // such as kr gives ETC.
        assertEquals(NXLocale.COUNTRY.Korea, NXLocale.getCountryFromCodeNumber(410));
        assertEquals(NXLocale.COUNTRY.ETC, NXLocale.getCountryCode("kr"));
        assertEquals(NXLocale.COUNTRY.ETC, NXLocale.getCountryFromCodeNumber(0));
    }
}
