/*
 * Translates between enum constants and the string and integer codes that stand for locales and
 * countries. LOCALE constants yield language_COUNTRY strings and small integers, COUNTRY constants
 * yield two-letter country codes and larger integers, and the four static methods turn strings or
 * integers back into constants. Every pairing is a hard-coded switch or if-else chain, so changing
 * one value can mean editing up to four places at once. Unknown input becomes ETC, and ETC in turn
 * yields the JVM default locale or country, or -1. There are no fields, and Locale.getDefault() is
 * the only outside state read.
 */
package com.callalin.core.locale;

import java.util.Locale;

/**
 * Holds no fields; callers use it only through its two nested enums and four static lookups. The
 * static methods share names with instance methods on the enums but run the other way.
 * NXLocale.getLocaleCode(String) returns a LOCALE, while LOCALE.getLocaleCode() returns a String,
 * and the same split holds for getCountryCode. Reading a call site therefore needs a check of
 * whether it is static or on a constant.
 */
public class NXLocale {
	/**
	 * Each constant names a language and country pair, and several places must agree on it: the
	 * string from getLocaleCode(), the integer from getLocaleCodeNumber(), and the branches of the
	 * static getLocaleCode(String) and getLocaleFromCodeNumber(int). The hard-coded integers
	 * currently equal ordinal() for every constant but ETC, because they run 0 to 152 in
	 * declaration order. Since they are literals, inserting a constant mid-list leaves existing
	 * numbers unchanged but ends that equality for everything after it.
	 */
	public enum LOCALE {
		/**
		 * First of the East Asia and Australia group, whose numbers run from 0 for EN_AU to 27 for
		 * VI_VN. The static parser tests this group first, so its strings are found after the
		 * fewest comparisons.
		 */
		EN_AU, // Australia
		MS_BN, // Brunei
		/**
		 * ZH_CN, ZH_HK, ZH_MO, ZH_SG and ZH_TW are parsed by prefix rather than by exact match. A
		 * string such as zh_CN followed by a script or variant suffix still resolves here, and
		 * getLocaleCode() then returns plain zh_CN, dropping that suffix.
		 */
		ZH_CN, // China
		EN_GU, // Guam
		/**
		 * Guam has two constants, and the parser keeps them apart by the whole string: en_GU and
		 * ch_GU each need an exact hit, and any other Guam string becomes ETC.
		 */
		CH_GU, // Guam
		EN_HK, // Hong Kong
		ZH_HK, // Hong Kong
		/**
		 * Reached from both id_ID and in_ID, since Java's Locale may report Indonesian under
		 * either language code. getLocaleCode() gives back id_ID whichever form came in, so an
		 * in_ID input does not survive a round trip unchanged.
		 */
		ID_ID, // Indonesia
		/**
		 * Reached from ja_JP and from ja_JP_JP, the string Locale.toString() gives for the
		 * Japanese imperial calendar variant. Both collapse to ja_JP on the way back out, and the
		 * number is 8 in either case.
		 */
		JA_JP, // Japan
		KO_KR, // Korea
		EN_MO, // Macao
		PT_MO, // Macao
		ZH_MO, // Macao
		MS_MY, // Malaysia
		MN_MN, // Mongolia
		EN_NZ, // New Zealand
		MI_NZ, // New Zealand
		EN_PH, // Phillipines
		TL_PH, // Phillipines
		MS_SG, // Singapore
		/**
		 * Singapore has three constants, numbered 19, 20 and 21. Only the Chinese one is parsed by
		 * prefix; the Malay and English ones need the exact string.
		 */
		EN_SG, // Singapore
		ZH_SG, // Singapore
		SI_LK, // Sri Lanka
		TA_LK, // Sri Lanka
		EN_LK, // Sri Lanka
		ZH_TW, // Taiwan
		TH_TH, // Thailand
		VI_VN, // Vietnam

		/**
		 * Start of the Europe group, numbered 28 for SQ_AL through 66 for EN_GB in the same order
		 * as declared here.
		 */
		SQ_AL, // Albania
		NL_BE, // Belgium
		FR_BE, // Belgium
		DE_BE, // Belgium
		EL_CY, // Cyprus
		TR_CY, // Cyprus
		CS_CZ, // Czech Republic
		DA_DK, // Denmark
		DE_DE, // Germany
		ES_ES, // Spain
		/**
		 * Also chosen for the input fr_MA, so a French-in-Morocco string comes back from
		 * getLocaleCode() as fr_FR. No separate French-Morocco constant exists, while AR_MA covers
		 * the Arabic string for that country.
		 */
		FR_FR, // France
		IS_IS, // Iceland
		GA_IE, // Ireland
		IT_IT, // Italy
		DE_LI, // Leichtenstein
		DE_LU, // Luxembourg
		FR_LU, // Luxembourg
		LB_LU, // Luxembourg
		MK_MK, // Macedonia
		HU_HU, // Hungary
		MT_MT, // Malta
		EN_MT, // Malta
		IT_MT, // Malta
		RO_MD, // Moldova
		/**
		 * Parsed by prefix, so sr_ME with any trailing script or variant part resolves here, and
		 * getLocaleCode() returns only sr_ME.
		 */
		SR_ME, // Montenegro
		NL_NL, // Netherlands
		NO_NO, // Norway
		DE_AT, // Austria
		PL_PL, // Poland
		PT_PT, // Portugal
		/**
		 * Chosen for ru_RU, ru_BY and ru_KZ alike, so parsing ru_BY and then asking for the code
		 * yields ru_RU, with number 58.
		 */
		RU_RU, // Russian Federation
		DE_CH, // Switzerland
		FR_CH, // Switzerland
		IT_CH, // Switzerland
		FI_FI, // Finland
		SV_FI, // Finland
		SV_SE, // Sweden
		TR_TR, // Turkey
		EN_GB, // United Kingdom

		/**
		 * Start of the North America, South America and Caribbean group, numbered 67 for EN_AI
		 * through 114 for EN_US.
		 */
		EN_AI, // Anguilla
		EN_AG, // Antigua and Barbuda
		/**
		 * Constants with the ET_ prefix produce es_ strings from getLocaleCode(); ET_AR gives
		 * es_AR. The parser accepts both es_AR and et_AR for this constant, so either string
		 * resolves here and both come back out as es_AR.
		 */
		ET_AR, // Argentina
		EN_BB, // Barbados
		EN_BZ, // Belize
		EN_BM, // Bermuda
		ET_BO, // Bolivia
		PT_BR, // Brazil
		EN_VG, // British Virgin Islands
		EN_KY, // Cayman Islands
		ET_CL, // Chile
		ET_CO, // Colombia
		ET_CR, // Costa Rica
		EN_DM, // Dominica
		ET_DO, // Dominican Republic
		ET_EC, // Ecuador
		ET_SV, // El Salvador
		EN_GD, // Grenada
		ET_GT, // Guatemala
		EN_GY, // Guyana
		HI_GY, // Guyana
		UR_GY, // Guyana
		ET_HN, // Honduras
		EN_JM, // Jamaica
		ET_MX, // Mexico
		EN_MS, // Montserrat
		ET_NI, // Nicaragua
		ET_PA, // Panama
		ET_PY, // Paraguay
		/**
		 * Paraguay has two constants: ET_PY, parsed from es_PY or et_PY and returning es_PY, and
		 * GN_PY, parsed only from the exact string gn_PY.
		 */
		GN_PY, // Paraguay
		AY_PE, // Peru
		ET_PE, // Peru
		QY_PE, // Peru
		EN_KN, // St. Kitts and Nevis
		EN_LC, // St. Lucia
		EN_VC, // St. Vincent & the Grenadines
		FR_VC, // St. Vincent & the Grenadines
		NL_SR, // Suriname
		EN_BS, // The Bahamas
		EN_TT, // Trinidad and Tobago
		EN_TC, // Turks and Caicos Islands
		ET_UY, // Uruguay
		ET_VE, // Venezuela
		/**
		 * EN_CA, FR_CA, EN_PR and ET_PR follow the same rules as the rest of this group; ET_PR
		 * gives es_PR and is parsed from es_PR or et_PR.
		 */
		EN_CA, // Canada
		FR_CA, // Canada
		EN_PR, // Puerto Rico
		ET_PR, // Puerto Rico
		/**
		 * The broadest constant, parsed from en_US, en_AS, en_IE, en_ID and en_ES. getLocaleCode()
		 * only ever returns en_US for it, so the country part of the input is lost. For example
		 * en_IE becomes EN_US, then en_US, with number 114.
		 */
		EN_US, // United States

		/**
		 * Start of the Africa and Middle East group, numbered 115 for HY_AM through 152 for AR_AE,
		 * the highest number any LOCALE constant has.
		 */
		HY_AM, // Armenia
		AR_BH, // Bahrain
		EN_BW, // Botswana
		EN_CM, // Cameroon
		FR_CM, // Cameroon
		FR_CI, // Cote d'Ivoire
		AR_EG, // Egypt
		PT_GW, // Guinea-Bissau
		FR_GN, // Guinea
		ET_GQ, // Equatorial Guinea
		FR_GQ, // Equatorial Guinea
		HI_IN, // India
		EN_IN, // India
		/**
		 * Parsed from he_IL and from iw_IL, the older Hebrew language code Locale may report.
		 * getLocaleCode() returns he_IL in both cases.
		 */
		HE_IL, // Israel
		AR_IL, // Israel
		AR_JO, // Jordan
		EN_KE, // Kenya
		AR_KW, // Kuwait
		AR_LB, // Lebanon
		FR_MG, // Madagascar
		MG_MG, // Madagascar
		FR_ML, // Mali
		AR_MA, // Morocco
		EN_MU, // Mauritius
		PT_MZ, // Mozambique
		FR_NE, // Niger (Republic of)
		EN_NG, // Nigeria
		AR_OM, // Oman
		AR_QA, // Qatar
		FR_CF, // Central African Republic
		SG_CF, // Central African Republic
		AR_SA, // Saudi Arabia (Kingdom of)
		FR_SN, // Senegal
		AF_ZA, // South Africa (Republic of)
		EN_ZA, // South Africa (Republic of)
		ZU_ZA, // South Africa (Republic of)
		AR_TN, // Tunisia
		AR_AE, // United Arab Emirates

		/**
		 * Catch-all for anything the tables do not list. The parsers return it for unmatched
		 * strings and numbers, and getLocaleCodeNumber() gives it -1. getLocaleCode() gives it the
		 * JVM default locale string, which may itself parse back to a named constant. With an
		 * en_US default, ETC becomes en_US and then EN_US.
		 */
		ETC;

		/**
		 * Returns the locale string for this constant by a switch with one case per named
		 * constant, so only ETC reaches the default. Most results are the constant name with the
		 * language part lower-cased, but ET_ constants yield an es_ prefix. The ETC result reads
		 * Locale.getDefault() on each call, so two calls can differ if Locale.setDefault runs
		 * between them.
		 */
		public String getLocaleCode() {
			// A constant added to the enum but given no case here falls to the default and returns
			// the JVM default locale string, the same as ETC.
			switch (this) {
			// East Asia & Asutralia
			case EN_AU:
				return "en_AU";
			case MS_BN:
				return "ms_BN";
			case ZH_CN:
				return "zh_CN";
			case EN_GU:
				return "en_GU";
			case CH_GU:
				return "ch_GU";
			case EN_HK:
				return "en_HK";
			case ZH_HK:
				return "zh_HK";
			case ID_ID:
				return "id_ID";
			case JA_JP:
				return "ja_JP";
			case KO_KR:
				return "ko_KR";
			case EN_MO:
				return "en_MO";
			case PT_MO:
				return "pt_MO";
			case ZH_MO:
				return "zh_MO";
			case MS_MY:
				return "ms_MY";
			case MN_MN:
				return "mn_MN";
			case EN_NZ:
				return "en_NZ";
			case MI_NZ:
				return "mi_NZ";
			case EN_PH:
				return "en_PH";
			case TL_PH:
				return "tl_PH";
			case MS_SG:
				return "ms_SG";
			case EN_SG:
				return "en_SG";
			case ZH_SG:
				return "zh_SG";
			case SI_LK:
				return "si_LK";
			case TA_LK:
				return "ta_LK";
			case EN_LK:
				return "en_LK";
			case ZH_TW:
				return "zh_TW";
			case TH_TH:
				return "th_TH";
			case VI_VN:
				return "vi_VN";

			// Europe
			case SQ_AL:
				// In the Europe group each string is the constant name with its language half
				// lower-cased; no alias or prefix handling applies to these on the way out.
				return "sq_AL";
			case NL_BE:
				return "nl_BE";
			case FR_BE:
				return "fr_BE";
			case DE_BE:
				return "de_BE";
			case EL_CY:
				return "el_CY";
			case TR_CY:
				return "tr_CY";
			case CS_CZ:
				return "cs_CZ";
			case DA_DK:
				return "da_DK";
			case DE_DE:
				return "de_DE";
			case ES_ES:
				return "es_ES";
			case FR_FR:
				return "fr_FR";
			case IS_IS:
				return "is_IS";
			case GA_IE:
				return "ga_IE";
			case IT_IT:
				return "it_IT";
			case DE_LI:
				return "de_LI";
			case DE_LU:
				return "de_LU";
			case FR_LU:
				return "fr_LU";
			case LB_LU:
				return "lb_LU";
			case MK_MK:
				return "mk_MK";
			case HU_HU:
				return "hu_HU";
			case MT_MT:
				return "mt_MT";
			case EN_MT:
				return "en_MT";
			case IT_MT:
				return "it_MT";
			case RO_MD:
				return "ro_MD";
			case SR_ME:
				return "sr_ME";
			case NL_NL:
				return "nl_NL";
			case NO_NO:
				return "no_NO";
			case DE_AT:
				return "de_AT";
			case PL_PL:
				return "pl_PL";
			case PT_PT:
				return "pt_PT";
			case RU_RU:
				return "ru_RU";
			case DE_CH:
				return "de_CH";
			case FR_CH:
				return "fr_CH";
			case IT_CH:
				return "it_CH";
			case FI_FI:
				return "fi_FI";
			case SV_FI:
				return "sv_FI";
			case SV_SE:
				return "sv_SE";
			case TR_TR:
				return "tr_TR";
			case EN_GB:
				return "en_GB";

			// North America, South America, Caribbean

			case EN_AI:
				return "en_AI";
			case EN_AG:
				return "en_AG";
			case ET_AR:
				// First of the ET_ cases: the returned string starts with es, not et, so the
				// constant name and its code differ here and in each ET_ case below.
				return "es_AR";
			case EN_BB:
				return "en_BB";
			case EN_BZ:
				return "en_BZ";
			case EN_BM:
				return "en_BM";
			case ET_BO:
				return "es_BO";
			case PT_BR:
				return "pt_BR";
			case EN_VG:
				return "en_VG";
			case EN_KY:
				return "en_KY";
			case ET_CL:
				return "es_CL";
			case ET_CO:
				return "es_CO";
			case ET_CR:
				return "es_CR";
			case EN_DM:
				return "en_DM";
			case ET_DO:
				return "es_DO";
			case ET_EC:
				return "es_EC";
			case ET_SV:
				return "es_SV";
			case EN_GD:
				return "en_GD";
			case ET_GT:
				return "es_GT";
			case EN_GY:
				return "en_GY";
			case HI_GY:
				return "hi_GY";
			case UR_GY:
				return "ur_GY";
			case ET_HN:
				return "es_HN";
			case EN_JM:
				return "en_JM";
			case ET_MX:
				return "es_MX";
			case EN_MS:
				return "en_MS";
			case ET_NI:
				return "es_NI";
			case ET_PA:
				return "es_PA";
			case ET_PY:
				return "es_PY";
			case GN_PY:
				return "gn_PY";
			case AY_PE:
				return "ay_PE";
			case ET_PE:
				return "es_PE";
			case QY_PE:
				return "qy_PE";
			case EN_KN:
				return "en_KN";
			case EN_LC:
				return "en_LC";
			case EN_VC:
				return "en_VC";
			case FR_VC:
				return "fr_VC";
			case NL_SR:
				return "nl_SR";
			case EN_BS:
				return "en_BS";
			case EN_TT:
				return "en_TT";
			case EN_TC:
				return "en_TC";
			case ET_UY:
				return "es_UY";
			case ET_VE:
				return "es_VE";
			case EN_CA:
				return "en_CA";
			case FR_CA:
				return "fr_CA";
			case EN_PR:
				return "en_PR";
			case ET_PR:
				return "es_PR";
			// Returns en_US no matter which of the five strings the parser mapped to EN_US, so the
			// original country part is not kept.
			case EN_US:
				// en_US, en_AS, en_IE, en_ID, en_ES
				return "en_US";

			// Africa, Middle East

			case HY_AM:
				// In the Africa and Middle East strings, ET_GQ is the one member whose code starts
				// with es; the others repeat their constant name with the language part
				// lower-cased.
				return "hy_AM";
			case AR_BH:
				return "ar_BH";
			case EN_BW:
				return "en_BW";
			case EN_CM:
				return "en_CM";
			case FR_CM:
				return "fr_CM";
			case FR_CI:
				return "fr_CI";
			case AR_EG:
				return "ar_EG";
			case PT_GW:
				return "pt_GW";
			case FR_GN:
				return "fr_GN";
			case ET_GQ:
				return "es_GQ";
			case FR_GQ:
				return "fr_GQ";
			case HI_IN:
				return "hi_IN";
			case EN_IN:
				return "en_IN";
			case HE_IL:
				return "he_IL";
			case AR_IL:
				return "ar_IL";
			case AR_JO:
				return "ar_JO";
			case EN_KE:
				return "en_KE";
			case AR_KW:
				return "ar_KW";
			case AR_LB:
				return "ar_LB";
			case FR_MG:
				return "fr_MG";
			case MG_MG:
				return "mg_MG";
			case FR_ML:
				return "fr_ML";
			case AR_MA:
				return "ar_MA";
			case EN_MU:
				return "en_MU";
			case PT_MZ:
				return "pt_MZ";
			case FR_NE:
				return "fr_NE";
			case EN_NG:
				return "en_NG";
			case AR_OM:
				return "ar_OM";
			case AR_QA:
				return "ar_QA";
			case FR_CF:
				return "fr_CF";
			case SG_CF:
				return "sg_CF";
			case AR_SA:
				return "ar_SA";
			case FR_SN:
				return "fr_SN";
			case AF_ZA:
				return "af_ZA";
			case EN_ZA:
				return "en_ZA";
			case ZU_ZA:
				return "zu_ZA";
			case AR_TN:
				return "ar_TN";
			case AR_AE:
				return "ar_AE";
			default:
				// Reached only by ETC. Locale.toString() joins language, country and variant with
				// underscores and may add a script part, so this string need not look like any
				// code above. A default of fr_CA yields fr_CA, which the static parser turns into
				// FR_CA, not ETC.
				return Locale.getDefault().toString();
			}
		}

		/**
		 * Returns a dense index from 0 to 152 that follows declaration order, or -1 for ETC.
		 * getLocaleFromCodeNumber(int) is its inverse: each named constant's number fed back
		 * returns the same constant, and -1 falls to that method's default, which is ETC. Because
		 * the values are literals, reordering the enum does not change them, but it does break
		 * their match with ordinal().
		 */
		public int getLocaleCodeNumber() {
			// A constant added without a case here returns -1, which getLocaleFromCodeNumber(int)
			// turns into ETC rather than the new constant.
			switch (this) {
			// East Asia & Asutralia
			case EN_AU:
				// The East Asia block fills 0 to 27 with no gaps, and each later group continues
				// from the previous group's last number.
				return 0;
			case MS_BN:
				return 1;
			case ZH_CN:
				return 2;
			case EN_GU:
				return 3;
			case CH_GU:
				return 4;
			case EN_HK:
				return 5;
			case ZH_HK:
				return 6;
			case ID_ID:
				return 7;
			case JA_JP:
				return 8;
			case KO_KR:
				return 9;
			case EN_MO:
				return 10;
			case PT_MO:
				return 11;
			case ZH_MO:
				return 12;
			case MS_MY:
				return 13;
			case MN_MN:
				return 14;
			case EN_NZ:
				return 15;
			case MI_NZ:
				return 16;
			case EN_PH:
				return 17;
			case TL_PH:
				return 18;
			case MS_SG:
				return 19;
			case EN_SG:
				return 20;
			case ZH_SG:
				return 21;
			case SI_LK:
				return 22;
			case TA_LK:
				return 23;
			case EN_LK:
				return 24;
			case ZH_TW:
				return 25;
			case TH_TH:
				return 26;
			case VI_VN:
				return 27;

			// Europe
			case SQ_AL:
				// Europe continues at 28, right after VI_VN's 27.
				return 28;
			case NL_BE:
				return 29;
			case FR_BE:
				return 30;
			case DE_BE:
				return 31;
			case EL_CY:
				return 32;
			case TR_CY:
				return 33;
			case CS_CZ:
				return 34;
			case DA_DK:
				return 35;
			case DE_DE:
				return 36;
			case ES_ES:
				return 37;
			case FR_FR:
				return 38;
			case IS_IS:
				return 39;
			case GA_IE:
				return 40;
			case IT_IT:
				return 41;
			case DE_LI:
				return 42;
			case DE_LU:
				return 43;
			case FR_LU:
				return 44;
			case LB_LU:
				return 45;
			case MK_MK:
				return 46;
			case HU_HU:
				return 47;
			case MT_MT:
				return 48;
			case EN_MT:
				return 49;
			case IT_MT:
				return 50;
			case RO_MD:
				return 51;
			case SR_ME:
				return 52;
			case NL_NL:
				return 53;
			case NO_NO:
				return 54;
			case DE_AT:
				return 55;
			case PL_PL:
				return 56;
			case PT_PT:
				return 57;
			case RU_RU:
				return 58;
			case DE_CH:
				return 59;
			case FR_CH:
				return 60;
			case IT_CH:
				return 61;
			case FI_FI:
				return 62;
			case SV_FI:
				return 63;
			case SV_SE:
				return 64;
			case TR_TR:
				return 65;
			case EN_GB:
				return 66;

			// North America, South America, Caribbean

			case EN_AI:
				// The Americas continue at 67, right after EN_GB's 66.
				return 67;
			case EN_AG:
				return 68;
			case ET_AR:
				return 69;
			case EN_BB:
				return 70;
			case EN_BZ:
				return 71;
			case EN_BM:
				return 72;
			case ET_BO:
				return 73;
			case PT_BR:
				return 74;
			case EN_VG:
				return 75;
			case EN_KY:
				return 76;
			case ET_CL:
				return 77;
			case ET_CO:
				return 78;
			case ET_CR:
				return 79;
			case EN_DM:
				return 80;
			case ET_DO:
				return 81;
			case ET_EC:
				return 82;
			case ET_SV:
				return 83;
			case EN_GD:
				return 84;
			case ET_GT:
				return 85;
			case EN_GY:
				return 86;
			case HI_GY:
				return 87;
			case UR_GY:
				return 88;
			case ET_HN:
				return 89;
			case EN_JM:
				return 90;
			case ET_MX:
				return 91;
			case EN_MS:
				return 92;
			case ET_NI:
				return 93;
			case ET_PA:
				return 94;
			case ET_PY:
				return 95;
			case GN_PY:
				return 96;
			case AY_PE:
				return 97;
			case ET_PE:
				return 98;
			case QY_PE:
				return 99;
			case EN_KN:
				return 100;
			case EN_LC:
				return 101;
			case EN_VC:
				return 102;
			case FR_VC:
				return 103;
			case NL_SR:
				return 104;
			case EN_BS:
				return 105;
			case EN_TT:
				return 106;
			case EN_TC:
				return 107;
			case ET_UY:
				return 108;
			case ET_VE:
				return 109;
			case EN_CA:
				return 110;
			case FR_CA:
				return 111;
			case EN_PR:
				return 112;
			case ET_PR:
				return 113;
			case EN_US:
				// en_US, en_AS, en_IE, en_ID, en_ES
				return 114;

			// Africa, Middle East

			case HY_AM:
				// Africa and the Middle East continue at 115, right after EN_US's 114.
				return 115;
			case AR_BH:
				return 116;
			case EN_BW:
				return 117;
			case EN_CM:
				return 118;
			case FR_CM:
				return 119;
			case FR_CI:
				return 120;
			case AR_EG:
				return 121;
			case PT_GW:
				return 122;
			case FR_GN:
				return 123;
			case ET_GQ:
				return 124;
			case FR_GQ:
				return 125;
			case HI_IN:
				return 126;
			case EN_IN:
				return 127;
			case HE_IL:
				return 128;
			case AR_IL:
				return 129;
			case AR_JO:
				return 130;
			case EN_KE:
				return 131;
			case AR_KW:
				return 132;
			case AR_LB:
				return 133;
			case FR_MG:
				return 134;
			case MG_MG:
				return 135;
			case FR_ML:
				return 136;
			case AR_MA:
				return 137;
			case EN_MU:
				return 138;
			case PT_MZ:
				return 139;
			case FR_NE:
				return 140;
			case EN_NG:
				return 141;
			case AR_OM:
				return 142;
			case AR_QA:
				return 143;
			case FR_CF:
				return 144;
			case SG_CF:
				return 145;
			case AR_SA:
				return 146;
			case FR_SN:
				return 147;
			case AF_ZA:
				return 148;
			case EN_ZA:
				return 149;
			case ZU_ZA:
				return 150;
			case AR_TN:
				return 151;
			case AR_AE:
				return 152;
			default:
				// Only ETC lands here. -1 lies outside 0 to 152, so it never collides with a named
				// constant, and getLocaleFromCodeNumber(-1) returns ETC through its own default.
				return -1;
			}
		}

	}

	/**
	 * Each constant names a country or territory and pairs with a two-letter code from
	 * getCountryCode() and an integer from getCountryCodeNumber(). The static
	 * getCountryCode(String) and getCountryFromCodeNumber(int) go back the other way. Unlike
	 * LOCALE, the integers are not positions: Afghanistan is declared first yet returns 4, and the
	 * numbers jump as the list goes on. Nothing shown reads ordinal(), so moving constants changes
	 * no lookup.
	 */
	public enum COUNTRY {
		Afghanistan,

		/**
		 * An identifier with a non-ASCII letter is legal Java, but the source must be compiled
		 * with an encoding that reads it correctly, and callers naming this constant need the
		 * same. Its code is AX and its number 248.
		 */
		ÅlandIslands,

		Albania,

		Algeria,

		AmericanSamoa,

		Andorra,

		Angola,

		Anguilla,

		Antarctica,

		AntiguaandBarbuda,

		Argentina,

		Armenia,

		Aruba,

		Australia,

		Austria,

		Azerbaijan,

		Bahamas,

		Bahrain,

		Bangladesh,

		Barbados,

		Belarus,

		Belgium,

		Belize,

		Benin,

		Bermuda,

		Bhutan,

		Bolivia,

		BonaireSintEustatiusandSaba,

		BosniaandHerzegovina,

		Botswana,

		BouvetIsland,

		Brazil,

		BritishIndianOceanTerritory,

		BruneiDarussalam,

		Bulgaria,

		BurkinaFaso,

		Burundi,

		CaboVerde,

		Cambodia,

		Cameroon,

		Canada,

		CaymanIslands,

		CentralAfricanRepublic,

		Chad,

		Chile,

		China,

		ChristmasIsland,

		CocosIslands,

		Colombia,

		Comoros,

		Congo,

		DemocraticRepublicoftheCongo,

		CookIslands,

		CostaRica,

		/**
		 * Declared between CostaRica and Croatia rather than by its name; since no method uses
		 * ordinal(), the placement affects only the order values() returns.
		 */
		IvoryCoast,

		Croatia,

		Cuba,
		Curacao,

		Cyprus,

		Czechia,

		Denmark,

		Djibouti,

		Dominica,

		DominicanRepublic,

		Ecuador,

		Egypt,

		ElSalvador,

		EquatorialGuinea,

		Eritrea,

		Estonia,

		Ethiopia,

		FalklandIslands,

		FaroeIslands,

		Fiji,

		Finland,

		France,

		FrenchGuiana,

		FrenchPolynesia,

		FrenchSouthernTerritories,

		Gabon,

		Gambia,

		Georgia,

		Germany,

		Ghana,

		Gibraltar,

		Greece,

		Greenland,

		Grenada,

		Guadeloupe,

		Guam,

		Guatemala,

		Guernsey,

		Guinea,

		GuineaBissau,

		Guyana,

		Haiti,

		HeardIslandandMcDonaldIslands,

		HolySee,

		Honduras,

		HongKong,

		Hungary,

		Iceland,

		India,

		Indonesia,

		Iran,

		Iraq,

		Ireland,

		IsleofMan,

		Israel,

		Italy,

		Jamaica,

		Japan,

		Jersey,

		Jordan,

		Kazakhstan,

		Kenya,

		Kiribati,

		/**
		 * NorthKorea comes before Korea. The plain Korea constant is the one mapped to KR and 410,
		 * while this one maps to KP and 408.
		 */
		NorthKorea,

		// Republic of Korea
		Korea,

		Kuwait,

		Kyrgyzstan,

		Laos,

		Latvia,

		Lebanon,

		Lesotho,

		Liberia,

		Libya,

		Liechtenstein,

		Lithuania,

		Luxembourg,

		Macao,

		Macedonia,

		Madagascar,

		Malawi,

		Malaysia,

		Maldives,

		Mali,

		Malta,

		MarshallIslands,

		Martinique,

		Mauritania,

		Mauritius,

		Mayotte,

		Mexico,

		Micronesia,

		Moldova,

		Monaco,

		Mongolia,

		Montenegro,

		Montserrat,

		Morocco,

		Mozambique,

		Myanmar,

		Namibia,

		Nauru,

		Nepal,

		Netherlands,

		NewCaledonia,

		NewZealand,

		Nicaragua,

		Niger,

		Nigeria,

		Niue,

		NorfolkIsland,

		NorthernMarianaIslands,

		Norway,

		Oman,

		Pakistan,

		Palau,

		PalestineStateof,

		Panama,

		PapuaNewGuinea,

		Paraguay,

		Peru,

		Philippines,

		Pitcairn,

		Poland,

		Portugal,

		PuertoRico,

		Qatar,

		Reunion,

		Romania,

		Russia,

		Rwanda,
		StBarts,
		SaintHelenaAscensionandTristandaCunha,

		SaintKittsandNevis,

		SaintLucia,

		SaintMartin,

		SaintPierreandMiquelon,

		SaintVincentandtheGrenadines,

		Samoa,

		SanMarino,

		SaoTomeandPrincipe,

		SaudiArabia,

		Senegal,

		Serbia,

		Seychelles,

		SierraLeone,

		Singapore,

		SintMaarten,

		Slovakia,

		Slovenia,

		SolomonIslands,

		Somalia,

		SouthAfrica,

		SouthGeorgiaandtheSouthSandwichIslands,

		SouthSudan,

		Spain,

		SriLanka,

		Sudan,

		Suriname,

		SvalbardandJanMayen,

		Swaziland,

		Sweden,

		Switzerland,

		SyrianArabRepublic,

		Taiwan,

		Tajikistan,

		Tanzania,

		Thailand,

		TimorLeste,

		Togo,

		Tokelau,

		Tonga,

		TrinidadandTobago,

		Tunisia,

		Turkey,

		Turkmenistan,

		TurksandCaicosIslands,

		Tuvalu,

		Uganda,

		Ukraine,

		UnitedArabEmirates,

		UnitedKingdomofGreatBritainandNorthernIreland,

		UnitedStatesMinorOutlyingIslands,

		UnitedStatesofAmerica,

		Uruguay,

		Uzbekistan,

		Vanuatu,

		Venezuela,

		VietNam,

		BritishVirginIslands,

		UnitedStatesVirginIslands,

		WallisandFutuna,

		WesternSahara,

		Yemen,

		Zambia,

		Zimbabwe,

		/**
		 * Catch-all for unknown codes. getCountryCode() gives it the JVM default country and
		 * getCountryCodeNumber() gives it -1.
		 */
		ETC;

		/**
		 * Returns the two-letter upper-case country code for this constant via a switch with one
		 * case per named country. The codes do not always follow the English name: Germany gives
		 * DE, Switzerland CH and Cambodia KH. The static getCountryCode(String) maps these same
		 * strings back, so a code changed here needs the matching branch there.
		 */
		public String getCountryCode() {
			// A constant added to the enum with no case here would reach the default and return
			// the JVM default country, the same as ETC.
			switch (this) {
			case Afghanistan:
				return "AF";

			case ÅlandIslands:
				return "AX";

			case Albania:
				return "AL";

			case Algeria:
				return "DZ";

			case AmericanSamoa:
				return "AS";

			case Andorra:
				return "AD";

			case Angola:
				return "AO";

			case Anguilla:
				return "AI";

			case Antarctica:
				return "AQ";

			case AntiguaandBarbuda:
				return "AG";

			case Argentina:
				return "AR";

			case Armenia:
				return "AM";

			case Aruba:
				return "AW";

			case Australia:
				return "AU";

			case Austria:
				return "AT";

			case Azerbaijan:
				return "AZ";

			case Bahamas:
				return "BS";

			case Bahrain:
				return "BH";

			case Bangladesh:
				return "BD";

			case Barbados:
				return "BB";

			case Belarus:
				return "BY";

			case Belgium:
				return "BE";

			case Belize:
				return "BZ";

			case Benin:
				return "BJ";

			case Bermuda:
				return "BM";

			case Bhutan:
				return "BT";

			case Bolivia:
				return "BO";

			case BonaireSintEustatiusandSaba:
				return "BQ";

			case BosniaandHerzegovina:
				return "BA";

			case Botswana:
				return "BW";

			case BouvetIsland:
				return "BV";

			case Brazil:
				return "BR";

			case BritishIndianOceanTerritory:
				// Here the code IO shares no letter with the constant name; the parser's IO branch
				// maps it back to this constant.
				return "IO";

			case BruneiDarussalam:
				return "BN";

			case Bulgaria:
				return "BG";

			case BurkinaFaso:
				return "BF";

			case Burundi:
				return "BI";

			case CaboVerde:
				return "CV";

			case Cambodia:
				return "KH";

			case Cameroon:
				return "CM";

			case Canada:
				return "CA";

			case CaymanIslands:
				return "KY";

			case CentralAfricanRepublic:
				return "CF";

			case Chad:
				return "TD";

			case Chile:
				return "CL";

			case China:
				return "CN";

			case ChristmasIsland:
				return "CX";

			case CocosIslands:
				return "CC";

			case Colombia:
				return "CO";

			case Comoros:
				return "KM";

			case Congo:
				return "CG";

			case DemocraticRepublicoftheCongo:
				return "CD";

			case CookIslands:
				return "CK";

			case CostaRica:
				return "CR";

			case IvoryCoast:
				return "CI";

			case Croatia:
				return "HR";

			case Cuba:
				return "CU";

			case Curacao:
				return "CW";

			case Cyprus:
				return "CY";

			case Czechia:
				return "CZ";

			case Denmark:
				return "DK";

			case Djibouti:
				return "DJ";

			case Dominica:
				return "DM";

			case DominicanRepublic:
				return "DO";

			case Ecuador:
				return "EC";

			case Egypt:
				return "EG";

			case ElSalvador:
				return "SV";

			case EquatorialGuinea:
				return "GQ";

			case Eritrea:
				return "ER";

			case Estonia:
				return "EE";

			case Ethiopia:
				return "ET";

			case FalklandIslands:
				return "FK";

			case FaroeIslands:
				return "FO";

			case Fiji:
				return "FJ";

			case Finland:
				return "FI";

			case France:
				return "FR";

			case FrenchGuiana:
				return "GF";

			case FrenchPolynesia:
				return "PF";

			case FrenchSouthernTerritories:
				return "TF";

			case Gabon:
				return "GA";

			case Gambia:
				return "GM";

			case Georgia:
				return "GE";

			case Germany:
				return "DE";

			case Ghana:
				return "GH";

			case Gibraltar:
				return "GI";

			case Greece:
				return "GR";

			case Greenland:
				return "GL";

			case Grenada:
				return "GD";

			case Guadeloupe:
				return "GP";

			case Guam:
				return "GU";

			case Guatemala:
				return "GT";

			case Guernsey:
				return "GG";

			case Guinea:
				return "GN";

			case GuineaBissau:
				return "GW";

			case Guyana:
				return "GY";

			case Haiti:
				return "HT";

			case HeardIslandandMcDonaldIslands:
				return "HM";

			case HolySee:
				return "VA";

			case Honduras:
				return "HN";

			case HongKong:
				return "HK";

			case Hungary:
				return "HU";

			case Iceland:
				return "IS";

			case India:
				return "IN";

			case Indonesia:
				return "ID";

			case Iran:
				return "IR";

			case Iraq:
				return "IQ";

			case Ireland:
				return "IE";

			case IsleofMan:
				return "IM";

			case Israel:
				return "IL";

			case Italy:
				return "IT";

			case Jamaica:
				return "JM";

			case Japan:
				return "JP";

			case Jersey:
				return "JE";

			case Jordan:
				return "JO";

			case Kazakhstan:
				return "KZ";

			case Kenya:
				return "KE";

			case Kiribati:
				return "KI";

			case NorthKorea:
				return "KP";

			// Republic of Korea
			case Korea:
				return "KR";

			case Kuwait:
				return "KW";

			case Kyrgyzstan:
				return "KG";

			case Laos:
				return "LA";

			case Latvia:
				return "LV";

			case Lebanon:
				return "LB";

			case Lesotho:
				return "LS";

			case Liberia:
				return "LR";

			case Libya:
				return "LY";

			case Liechtenstein:
				return "LI";

			case Lithuania:
				return "LT";

			case Luxembourg:
				return "LU";

			case Macao:
				return "MO";

			case Macedonia:
				return "MK";

			case Madagascar:
				return "MG";

			case Malawi:
				return "MW";

			case Malaysia:
				return "MY";

			case Maldives:
				return "MV";

			case Mali:
				return "ML";

			case Malta:
				return "MT";

			case MarshallIslands:
				return "MH";

			case Martinique:
				return "MQ";

			case Mauritania:
				return "MR";

			case Mauritius:
				return "MU";

			case Mayotte:
				return "YT";

			case Mexico:
				return "MX";

			case Micronesia:
				return "FM";

			case Moldova:
				return "MD";

			case Monaco:
				return "MC";

			case Mongolia:
				return "MN";

			case Montenegro:
				return "ME";

			case Montserrat:
				return "MS";

			case Morocco:
				return "MA";

			case Mozambique:
				return "MZ";

			case Myanmar:
				return "MM";

			case Namibia:
				return "NA";

			case Nauru:
				return "NR";

			case Nepal:
				return "NP";

			case Netherlands:
				return "NL";

			case NewCaledonia:
				return "NC";

			case NewZealand:
				return "NZ";

			case Nicaragua:
				return "NI";

			case Niger:
				return "NE";

			case Nigeria:
				return "NG";

			case Niue:
				return "NU";

			case NorfolkIsland:
				return "NF";

			case NorthernMarianaIslands:
				return "MP";

			case Norway:
				return "NO";

			case Oman:
				return "OM";

			case Pakistan:
				return "PK";

			case Palau:
				return "PW";

			case PalestineStateof:
				return "PS";

			case Panama:
				return "PA";

			case PapuaNewGuinea:
				return "PG";

			case Paraguay:
				return "PY";

			case Peru:
				return "PE";

			case Philippines:
				return "PH";

			case Pitcairn:
				return "PN";

			case Poland:
				return "PL";

			case Portugal:
				return "PT";

			case PuertoRico:
				return "PR";

			case Qatar:
				return "QA";

			case Reunion:
				return "RE";

			case Romania:
				return "RO";

			case Russia:
				return "RU";

			case Rwanda:
				return "RW";

			case StBarts:
				return "BL";

			case SaintHelenaAscensionandTristandaCunha:
				return "SH";

			case SaintKittsandNevis:
				return "KN";

			case SaintLucia:
				return "LC";

			case SaintMartin:
				return "MF";

			case SaintPierreandMiquelon:
				return "PM";

			case SaintVincentandtheGrenadines:
				return "VC";

			case Samoa:
				return "WS";

			case SanMarino:
				return "SM";

			case SaoTomeandPrincipe:
				return "ST";

			case SaudiArabia:
				return "SA";

			case Senegal:
				return "SN";

			case Serbia:
				return "RS";

			case Seychelles:
				return "SC";

			case SierraLeone:
				return "SL";

			case Singapore:
				return "SG";

			case SintMaarten:
				return "SX";

			case Slovakia:
				return "SK";

			case Slovenia:
				return "SI";

			case SolomonIslands:
				return "SB";

			case Somalia:
				return "SO";

			case SouthAfrica:
				return "ZA";

			case SouthGeorgiaandtheSouthSandwichIslands:
				return "GS";

			case SouthSudan:
				return "SS";

			case Spain:
				return "ES";

			case SriLanka:
				return "LK";

			case Sudan:
				return "SD";

			case Suriname:
				return "SR";

			case SvalbardandJanMayen:
				return "SJ";

			case Swaziland:
				return "SZ";

			case Sweden:
				return "SE";

			case Switzerland:
				return "CH";

			case SyrianArabRepublic:
				return "SY";

			case Taiwan:
				return "TW";

			case Tajikistan:
				return "TJ";

			case Tanzania:
				return "TZ";

			case Thailand:
				return "TH";

			case TimorLeste:
				return "TL";

			case Togo:
				return "TG";

			case Tokelau:
				return "TK";

			case Tonga:
				return "TO";

			case TrinidadandTobago:
				return "TT";

			case Tunisia:
				return "TN";

			case Turkey:
				return "TR";

			case Turkmenistan:
				return "TM";

			case TurksandCaicosIslands:
				return "TC";

			case Tuvalu:
				return "TV";

			case Uganda:
				return "UG";

			case Ukraine:
				return "UA";

			case UnitedArabEmirates:
				return "AE";

			case UnitedKingdomofGreatBritainandNorthernIreland:
				return "GB";

			case UnitedStatesMinorOutlyingIslands:
				return "UM";

			case UnitedStatesofAmerica:
				return "US";

			case Uruguay:
				return "UY";

			case Uzbekistan:
				return "UZ";

			case Vanuatu:
				return "VU";

			case Venezuela:
				return "VE";

			case VietNam:
				return "VN";

			case BritishVirginIslands:
				return "VG";

			case UnitedStatesVirginIslands:
				return "VI";

			case WallisandFutuna:
				return "WF";

			case WesternSahara:
				return "EH";

			case Yemen:
				return "YE";

			case Zambia:
				return "ZM";

			case Zimbabwe:
				return "ZW";

			default:
				// Reached only by ETC. Locale.getCountry() returns an empty string when the
				// default locale has no country, and the parser turns an empty string into ETC. So
				// ETC comes back as ETC only when the default country is empty or unlisted; with a
				// default of en_GB it becomes GB and then parses to
				// UnitedKingdomofGreatBritainandNorthernIreland.
				return Locale.getDefault().getCountry();
			}
		}

		/**
		 * Returns a number for this constant from a switch with a literal per country, or -1 for
		 * ETC. The values are not consecutive: Germany gives 276, Mayotte 175, and the largest is
		 * 894 for Zambia. getCountryFromCodeNumber(int) holds the reverse table, so changing a
		 * value here needs the same change in that method.
		 */
		public int getCountryCodeNumber() {

			// A constant added with no case here would return -1 like ETC, and that -1 would then
			// read back as ETC rather than the new country.
			switch (this) {
			case Afghanistan:
				// Afghanistan is the first constant declared and gets 4, showing these numbers are
				// unrelated to ordinal().
				return 4;

			case ÅlandIslands:
				return 248;

			case Albania:
				return 8;

			case Algeria:
				return 12;

			case AmericanSamoa:
				return 16;

			case Andorra:
				return 20;

			case Angola:
				return 24;

			case Anguilla:
				return 660;

			case Antarctica:
				return 10;

			case AntiguaandBarbuda:
				return 28;

			case Argentina:
				return 32;

			case Armenia:
				return 51;

			case Aruba:
				return 533;

			case Australia:
				return 36;

			case Austria:
				return 40;

			case Azerbaijan:
				return 31;

			case Bahamas:
				return 44;

			case Bahrain:
				return 48;

			case Bangladesh:
				return 50;

			case Barbados:
				return 52;

			case Belarus:
				return 112;

			case Belgium:
				return 56;

			case Belize:
				return 84;

			case Benin:
				return 204;

			case Bermuda:
				return 60;

			case Bhutan:
				return 64;

			case Bolivia:
				return 68;

			case BonaireSintEustatiusandSaba:
				return 535;

			case BosniaandHerzegovina:
				return 70;

			case Botswana:
				return 72;

			case BouvetIsland:
				return 74;

			case Brazil:
				return 76;

			case BritishIndianOceanTerritory:
				return 86;

			case BruneiDarussalam:
				return 96;

			case Bulgaria:
				return 100;

			case BurkinaFaso:
				return 854;

			case Burundi:
				return 108;

			case CaboVerde:
				return 132;

			case Cambodia:
				return 116;

			case Cameroon:
				return 120;

			case Canada:
				return 124;

			case CaymanIslands:
				return 136;

			case CentralAfricanRepublic:
				return 140;

			case Chad:
				return 148;

			case Chile:
				return 152;

			case China:
				return 156;

			case ChristmasIsland:
				return 162;

			case CocosIslands:
				return 166;

			case Colombia:
				return 170;

			case Comoros:
				return 174;

			case Congo:
				return 178;

			case DemocraticRepublicoftheCongo:
				return 180;

			case CookIslands:
				return 184;

			case CostaRica:
				return 188;

			case IvoryCoast:
				return 384;

			case Croatia:
				return 191;

			case Cuba:
				return 192;

			case Curacao:
				return 531;

			case Cyprus:
				return 196;

			case Czechia:
				return 203;

			case Denmark:
				return 208;

			case Djibouti:
				return 262;

			case Dominica:
				return 212;

			case DominicanRepublic:
				return 214;

			case Ecuador:
				return 218;

			case Egypt:
				return 818;

			case ElSalvador:
				return 222;

			case EquatorialGuinea:
				return 226;

			case Eritrea:
				return 232;

			case Estonia:
				return 233;

			case Ethiopia:
				return 231;

			case FalklandIslands:
				return 238;

			case FaroeIslands:
				return 234;

			case Fiji:
				return 242;

			case Finland:
				return 246;

			case France:
				return 250;

			case FrenchGuiana:
				return 254;

			case FrenchPolynesia:
				return 258;

			case FrenchSouthernTerritories:
				return 260;

			case Gabon:
				return 266;

			case Gambia:
				return 270;

			case Georgia:
				return 268;

			case Germany:
				return 276;

			case Ghana:
				return 288;

			case Gibraltar:
				return 292;

			case Greece:
				return 300;

			case Greenland:
				return 304;

			case Grenada:
				return 308;

			case Guadeloupe:
				return 312;

			case Guam:
				return 316;

			case Guatemala:
				return 320;

			case Guernsey:
				return 831;

			case Guinea:
				return 324;

			case GuineaBissau:
				return 624;

			case Guyana:
				return 328;

			case Haiti:
				return 332;

			case HeardIslandandMcDonaldIslands:
				return 334;

			case HolySee:
				return 336;

			case Honduras:
				return 340;

			case HongKong:
				return 344;

			case Hungary:
				return 348;

			case Iceland:
				return 352;

			case India:
				return 356;

			case Indonesia:
				return 360;

			case Iran:
				return 364;

			case Iraq:
				return 368;

			case Ireland:
				return 372;

			case IsleofMan:
				return 833;

			case Israel:
				return 376;

			case Italy:
				return 380;

			case Jamaica:
				return 388;

			case Japan:
				return 392;

			case Jersey:
				return 832;

			case Jordan:
				return 400;

			case Kazakhstan:
				return 398;

			case Kenya:
				return 404;

			case Kiribati:
				return 296;

			case NorthKorea:
				return 408;

			// Republic of Korea
			case Korea:
				return 410;

			case Kuwait:
				return 414;

			case Kyrgyzstan:
				return 417;

			case Laos:
				return 418;

			case Latvia:
				return 428;

			case Lebanon:
				return 422;

			case Lesotho:
				return 426;

			case Liberia:
				return 430;

			case Libya:
				return 434;

			case Liechtenstein:
				return 438;

			case Lithuania:
				return 440;

			case Luxembourg:
				return 442;

			case Macao:
				return 446;

			case Macedonia:
				return 807;

			case Madagascar:
				return 450;

			case Malawi:
				return 454;

			case Malaysia:
				return 458;

			case Maldives:
				return 462;

			case Mali:
				return 466;

			case Malta:
				return 470;

			case MarshallIslands:
				return 584;

			case Martinique:
				return 474;

			case Mauritania:
				return 478;

			case Mauritius:
				return 480;

			case Mayotte:
				return 175;

			case Mexico:
				return 484;

			case Micronesia:
				return 583;

			case Moldova:
				return 498;

			case Monaco:
				return 492;

			case Mongolia:
				return 496;

			case Montenegro:
				return 499;

			case Montserrat:
				return 500;

			case Morocco:
				return 504;

			case Mozambique:
				return 508;

			case Myanmar:
				return 104;

			case Namibia:
				return 516;

			case Nauru:
				return 520;

			case Nepal:
				return 524;

			case Netherlands:
				return 528;

			case NewCaledonia:
				return 540;

			case NewZealand:
				return 554;

			case Nicaragua:
				return 558;

			case Niger:
				return 562;

			case Nigeria:
				return 566;

			case Niue:
				return 570;

			case NorfolkIsland:
				return 574;

			case NorthernMarianaIslands:
				return 580;

			case Norway:
				return 578;

			case Oman:
				return 512;

			case Pakistan:
				return 586;

			case Palau:
				return 585;

			case PalestineStateof:
				return 275;

			case Panama:
				return 591;

			case PapuaNewGuinea:
				return 598;

			case Paraguay:
				return 600;

			case Peru:
				return 604;

			case Philippines:
				return 608;

			case Pitcairn:
				return 612;

			case Poland:
				return 616;

			case Portugal:
				return 620;

			case PuertoRico:
				return 630;

			case Qatar:
				return 634;

			case Reunion:
				return 638;

			case Romania:
				return 642;

			case Russia:
				return 643;

			case Rwanda:
				return 646;
			case StBarts:
				return 652;
			case SaintHelenaAscensionandTristandaCunha:
				return 654;

			case SaintKittsandNevis:
				return 659;

			case SaintLucia:
				return 662;

			case SaintMartin:
				return 663;

			case SaintPierreandMiquelon:
				return 666;

			case SaintVincentandtheGrenadines:
				return 670;

			case Samoa:
				return 882;

			case SanMarino:
				return 674;

			case SaoTomeandPrincipe:
				return 678;

			case SaudiArabia:
				return 682;

			case Senegal:
				return 686;

			case Serbia:
				return 688;

			case Seychelles:
				return 690;

			case SierraLeone:
				return 694;

			case Singapore:
				return 702;

			case SintMaarten:
				return 534;

			case Slovakia:
				return 703;

			case Slovenia:
				return 705;

			case SolomonIslands:
				return 90;

			case Somalia:
				return 706;

			case SouthAfrica:
				return 710;

			case SouthGeorgiaandtheSouthSandwichIslands:
				return 239;

			case SouthSudan:
				return 728;

			case Spain:
				return 724;

			case SriLanka:
				return 144;

			case Sudan:
				return 729;

			case Suriname:
				return 740;

			case SvalbardandJanMayen:
				return 744;

			case Swaziland:
				return 748;

			case Sweden:
				return 752;

			case Switzerland:
				return 756;

			case SyrianArabRepublic:
				return 760;

			case Taiwan:
				return 158;

			case Tajikistan:
				return 762;

			case Tanzania:
				return 834;

			case Thailand:
				return 764;

			case TimorLeste:
				return 626;

			case Togo:
				return 768;

			case Tokelau:
				return 772;

			case Tonga:
				return 776;

			case TrinidadandTobago:
				return 780;

			case Tunisia:
				return 788;

			case Turkey:
				return 792;

			case Turkmenistan:
				return 795;

			case TurksandCaicosIslands:
				return 796;

			case Tuvalu:
				return 798;

			case Uganda:
				return 800;

			case Ukraine:
				return 804;

			case UnitedArabEmirates:
				return 784;

			case UnitedKingdomofGreatBritainandNorthernIreland:
				return 826;

			case UnitedStatesMinorOutlyingIslands:
				return 581;

			case UnitedStatesofAmerica:
				return 840;

			case Uruguay:
				return 858;

			case Uzbekistan:
				return 860;

			case Vanuatu:
				return 548;

			case Venezuela:
				return 862;

			case VietNam:
				return 704;

			case BritishVirginIslands:
				return 92;

			case UnitedStatesVirginIslands:
				return 850;

			case WallisandFutuna:
				return 876;

			case WesternSahara:
				return 732;

			case Yemen:
				return 887;

			case Zambia:
				return 894;

			case Zimbabwe:
				return 716;

			default:
				// Only ETC reaches here. -1 is not a case in getCountryFromCodeNumber(int), so it
				// falls to that method's default and comes back as ETC.
				return -1;
			}
		}
	}

	/**
	 * Parses a locale string into a LOCALE by testing branches top to bottom; the first match
	 * returns, and an unmatched string is compared against every branch before reaching ETC.
	 * Matching is case-sensitive, so EN_AU or en-AU become ETC, and an empty string matches
	 * nothing and gives ETC too. A null argument throws NullPointerException at the first equals
	 * call. Several inputs may share one constant, so this is not always the exact inverse of
	 * LOCALE.getLocaleCode().
	 */
	public static LOCALE getLocaleCode(String locale) {
		// East Asia & Asutralia

		if (locale.equals("en_AU")) { // Australia
			// Exact matches like this one need the whole string, so en_AU with any extra part
			// falls through to ETC, unlike the prefix branches used for the Chinese and Montenegro
			// strings.
			return LOCALE.EN_AU;
		}

		else if (locale.equals("ms_BN")) { // Brunei
			return LOCALE.MS_BN;
		}

		else if (locale.startsWith("zh_CN")) { // China
			// startsWith accepts zh_CN plus any suffix, such as the script part Locale.toString()
			// appends after an underscore and hash. Because the branches run in order, an exact
			// branch added later for a longer zh_CN string would never be reached.
			return LOCALE.ZH_CN;
		}

		else if (locale.equals("en_GU")) { // Guam
			return LOCALE.EN_GU;
		}

		else if (locale.equals("ch_GU")) { // Guam
			return LOCALE.CH_GU;
		}

		else if (locale.equals("en_HK")) { // Hong Kong
			return LOCALE.EN_HK;
		}

		else if (locale.startsWith("zh_HK")) { // Hong Kong
			// Also a prefix match, so zh_HK with a suffix resolves here, while en_HK just above
			// still needs an exact match.
			return LOCALE.ZH_HK;
		}

		else if (locale.equals("id_ID") || locale.equals("in_ID")) { // Indonesia
			// Two language codes for Indonesian reach the same constant, so input from a runtime
			// that reports either form resolves to ID_ID.
			return LOCALE.ID_ID;
		}

		else if (locale.equals("ja_JP") || locale.equals("ja_JP_JP")) { // Japan
			// ja_JP_JP is listed separately because this is an equals test, not a prefix test;
			// other ja_JP variants fall through to ETC.
			return LOCALE.JA_JP;
		}

		else if (locale.equals("ko_KR")) { // Korea
			return LOCALE.KO_KR;
		}

		else if (locale.equals("en_MO")) { // Macao
			return LOCALE.EN_MO;
		}

		else if (locale.equals("pt_MO")) { // Macao
			return LOCALE.PT_MO;
		}

		else if (locale.startsWith("zh_MO")) { // Macao
			// Prefix match for Chinese Macao, placed after the exact en_MO and pt_MO tests, which
			// cannot overlap with it because their language parts differ.
			return LOCALE.ZH_MO;
		}

		else if (locale.equals("ms_MY")) { // Malaysia
			return LOCALE.MS_MY;
		}

		else if (locale.equals("mn_MN")) { // Mongolia
			return LOCALE.MN_MN;
		}

		else if (locale.equals("en_NZ")) { // New Zealand
			return LOCALE.EN_NZ;
		}

		else if (locale.equals("mi_NZ")) { // New Zealand
			return LOCALE.MI_NZ;
		}

		else if (locale.equals("en_PH")) { // Phillipines
			return LOCALE.EN_PH;
		}

		else if (locale.equals("tl_PH")) { // Phillipines
			return LOCALE.TL_PH;
		}

		else if (locale.equals("ms_SG")) { // Singapore
			return LOCALE.MS_SG;
		}

		else if (locale.equals("en_SG")) { // Singapore
			return LOCALE.EN_SG;
		}

		else if (locale.startsWith("zh_SG")) { // Singapore
			// Prefix match for Chinese Singapore; ms_SG and en_SG above are exact tests and need
			// the whole string.
			return LOCALE.ZH_SG;
		}

		else if (locale.equals("si_LK")) { // Sri Lanka
			return LOCALE.SI_LK;
		}

		else if (locale.equals("ta_LK")) { // Sri Lanka
			return LOCALE.TA_LK;
		}

		else if (locale.equals("en_LK")) { // Sri Lanka
			return LOCALE.EN_LK;
		}

		else if (locale.startsWith("zh_TW")) { // Taiwan
			// Prefix match for Chinese Taiwan. With the four other Chinese branches and the
			// Montenegro one, this makes six prefix tests in the method; every other branch uses
			// equals.
			return LOCALE.ZH_TW;
		}

		else if (locale.equals("th_TH") || locale.equals("th_TH_TH")) { // Thailand
			// Like ja_JP_JP, th_TH_TH is a separately listed variant string; both it and th_TH
			// give TH_TH, which converts back as th_TH.
			return LOCALE.TH_TH;
		}

		else if (locale.equals("vi_VN")) { // Vietnam
			return LOCALE.VI_VN;
		}

		// Europe

		else if (locale.equals("sq_AL")) { // Albania
			return LOCALE.SQ_AL;
		}

		else if (locale.equals("nl_BE")) { // Belgium
			return LOCALE.NL_BE;
		}

		else if (locale.equals("fr_BE")) { // Belgium
			return LOCALE.FR_BE;
		}

		else if (locale.equals("de_BE")) { // Belgium
			return LOCALE.DE_BE;
		}

		else if (locale.equals("el_CY")) { // Cyprus
			return LOCALE.EL_CY;
		}

		else if (locale.equals("tr_CY")) { // Cyprus
			return LOCALE.TR_CY;
		}

		else if (locale.equals("cs_CZ")) { // Czech Republic
			return LOCALE.CS_CZ;
		}

		else if (locale.equals("da_DK")) { // Denmark
			return LOCALE.DA_DK;
		}

		else if (locale.equals("de_DE")) { // Germany
			return LOCALE.DE_DE;
		}

		else if (locale.equals("es_ES")) { // Spain
			return LOCALE.ES_ES;
		}

		else if (locale.equals("fr_FR") || locale.equals("fr_MA")) { // France
			// fr_MA lands on FR_FR rather than on a Moroccan constant, so its country part is lost
			// when converted back to a string.
			return LOCALE.FR_FR;
		}

		else if (locale.equals("is_IS")) { // Iceland
			return LOCALE.IS_IS;
		}

		else if (locale.equals("ga_IE")) { // Ireland
			return LOCALE.GA_IE;
		}

		else if (locale.equals("it_IT")) { // Italy
			return LOCALE.IT_IT;
		}

		else if (locale.equals("de_LI")) { // Leichtenstein
			return LOCALE.DE_LI;
		}

		else if (locale.equals("de_LU")) { // Luxembourg
			return LOCALE.DE_LU;
		}

		else if (locale.equals("fr_LU")) { // Luxembourg
			return LOCALE.FR_LU;
		}

		else if (locale.equals("lb_LU")) { // Luxembourg
			return LOCALE.LB_LU;
		}

		else if (locale.equals("mk_MK")) { // Macedonia
			return LOCALE.MK_MK;
		}

		else if (locale.equals("hu_HU")) { // Hungary
			return LOCALE.HU_HU;
		}

		else if (locale.equals("mt_MT")) { // Malta
			return LOCALE.MT_MT;
		}

		else if (locale.equals("en_MT")) { // Malta
			return LOCALE.EN_MT;
		}

		else if (locale.equals("it_MT")) { // Malta
			return LOCALE.IT_MT;
		}

		else if (locale.equals("ro_MD")) { // Moldova
			return LOCALE.RO_MD;
		}

		else if (locale.startsWith("sr_ME")) { // Montenegro
			// Prefix match, so sr_ME followed by a script or variant suffix resolves here; exact
			// sr_ME works as well.
			return LOCALE.SR_ME;
		}

		else if (locale.equals("nl_NL")) { // Netherlands
			return LOCALE.NL_NL;
		}

		else if (locale.equals("no_NO")) { // Norway
			return LOCALE.NO_NO;
		}

		else if (locale.equals("de_AT")) { // Austria
			return LOCALE.DE_AT;
		}

		else if (locale.equals("pl_PL")) { // Poland
			return LOCALE.PL_PL;
		}

		else if (locale.equals("pt_PT")) { // Portugal
			return LOCALE.PT_PT;
		}

		else if (locale.equals("ru_RU") || locale.equals("ru_BY") || locale.equals("ru_KZ")) { // Russian Federation
			// Three country variants of Russian share this constant; each converts back to ru_RU.
			return LOCALE.RU_RU;
		}

		else if (locale.equals("de_CH")) { // Switzerland
			return LOCALE.DE_CH;
		}

		else if (locale.equals("fr_CH")) { // Switzerland
			return LOCALE.FR_CH;
		}

		else if (locale.equals("it_CH")) { // Switzerland
			return LOCALE.IT_CH;
		}

		else if (locale.equals("fi_FI")) { // Finland
			return LOCALE.FI_FI;
		}

		else if (locale.equals("sv_FI")) { // Finland
			return LOCALE.SV_FI;
		}

		else if (locale.equals("sv_SE")) { // Sweden
			return LOCALE.SV_SE;
		}

		else if (locale.equals("tr_TR")) { // Turkey
			return LOCALE.TR_TR;
		}

		else if (locale.equals("en_GB")) { // United Kingdom
			return LOCALE.EN_GB;
		}

		// North America, South America, Caribbean

		else if (locale.equals("en_AI")) { // Anguilla
			return LOCALE.EN_AI;
		}

		else if (locale.equals("en_AG")) { // Antigua and Barbuda
			return LOCALE.EN_AG;
		}

		else if (locale.equals("es_AR") || locale.equals("et_AR")) { // Argentina
			// Each Spanish-speaking branch in this group tests both an es_ and an et_ form and
			// returns the ET_ constant. For example es_AR and et_AR both give ET_AR, whose code is
			// es_AR.
			return LOCALE.ET_AR;
		}

		else if (locale.equals("en_BB")) { // Barbados
			return LOCALE.EN_BB;
		}

		else if (locale.equals("en_BZ")) { // Belize
			return LOCALE.EN_BZ;
		}

		else if (locale.equals("en_BM")) { // Bermuda
			return LOCALE.EN_BM;
		}

		else if (locale.equals("es_BO") || locale.equals("et_BO")) { // Bolivia
			return LOCALE.ET_BO;
		}

		else if (locale.equals("pt_BR")) { // Brazil
			return LOCALE.PT_BR;
		}

		else if (locale.equals("en_VG")) { // British Virgin Islands
			return LOCALE.EN_VG;
		}

		else if (locale.equals("en_KY")) { // Cayman Islands
			return LOCALE.EN_KY;
		}

		else if (locale.equals("es_CL") || locale.equals("et_CL")) { // Chile
			return LOCALE.ET_CL;
		}

		else if (locale.equals("es_CO") || locale.equals("et_CO")) { // Colombia
			return LOCALE.ET_CO;
		}

		else if (locale.equals("es_CR") || locale.equals("et_CR")) { // Costa Rica
			return LOCALE.ET_CR;
		}

		else if (locale.equals("en_DM")) { // Dominica
			return LOCALE.EN_DM;
		}

		else if (locale.equals("es_DO") || locale.equals("et_DO")) { // Dominican Republic
			return LOCALE.ET_DO;
		}

		else if (locale.equals("es_EC") || locale.equals("et_EC")) { // Ecuador
			return LOCALE.ET_EC;
		}

		else if (locale.equals("es_SV") || locale.equals("et_SV")) { // El Salvador
			return LOCALE.ET_SV;
		}

		else if (locale.equals("en_GD")) { // Grenada
			return LOCALE.EN_GD;
		}

		else if (locale.equals("es_GT") || locale.equals("et_GT")) { // Guatemala
			return LOCALE.ET_GT;
		}

		else if (locale.equals("en_GY")) { // Guyana
			return LOCALE.EN_GY;
		}

		else if (locale.equals("hi_GY")) { // Guyana
			return LOCALE.HI_GY;
		}

		else if (locale.equals("ur_GY")) { // Guyana
			return LOCALE.UR_GY;
		}

		else if (locale.equals("es_HN") || locale.equals("et_HN")) { // Honduras
			return LOCALE.ET_HN;
		}

		else if (locale.equals("en_JM")) { // Jamaica
			return LOCALE.EN_JM;
		}

		else if (locale.equals("es_MX") || locale.equals("et_MX")) { // Mexico
			return LOCALE.ET_MX;
		}

		else if (locale.equals("en_MS")) { // Montserrat
			return LOCALE.EN_MS;
		}

		else if (locale.equals("es_NI") || locale.equals("et_NI")) { // Nicaragua
			return LOCALE.ET_NI;
		}

		else if (locale.equals("es_PA") || locale.equals("et_PA")) { // Panama
			return LOCALE.ET_PA;
		}

		else if (locale.equals("es_PY") || locale.equals("et_PY")) { // Paraguay
			return LOCALE.ET_PY;
		}

		else if (locale.equals("gn_PY")) { // Paraguay
			return LOCALE.GN_PY;
		}

		else if (locale.equals("ay_PE")) { // Peru
			return LOCALE.AY_PE;
		}

		else if (locale.equals("es_PE") || locale.equals("et_PE")) { // Peru
			return LOCALE.ET_PE;
		}

		else if (locale.equals("qy_PE")) { // Peru
			return LOCALE.QY_PE;
		}

		else if (locale.equals("en_KN")) { // St. Kitts and Nevis
			return LOCALE.EN_KN;
		}

		else if (locale.equals("en_LC")) { // St. Lucia
			return LOCALE.EN_LC;
		}

		else if (locale.equals("en_VC")) { // St. Vincent & the Grenadines
			return LOCALE.EN_VC;
		}

		else if (locale.equals("fr_VC")) { // St. Vincent & the Grenadines
			return LOCALE.FR_VC;
		}

		else if (locale.equals("nl_SR")) { // Suriname
			return LOCALE.NL_SR;
		}

		else if (locale.equals("en_BS")) { // The Bahamas
			return LOCALE.EN_BS;
		}

		else if (locale.equals("en_TT")) { // Trinidad and Tobago
			return LOCALE.EN_TT;
		}

		else if (locale.equals("en_TC")) { // Turks and Caicos Islands
			return LOCALE.EN_TC;
		}

		else if (locale.equals("es_UY") || locale.equals("et_UY")) { // Uruguay
			return LOCALE.ET_UY;
		}

		else if (locale.equals("es_VE") || locale.equals("et_VE")) { // Venezuela
			return LOCALE.ET_VE;
		}

		else if (locale.equals("en_CA")) {
			return LOCALE.EN_CA;
		}

		else if (locale.equals("fr_CA")) {
			return LOCALE.FR_CA;
		}

		else if (locale.equals("en_PR")) {
			return LOCALE.EN_PR;
		}

		else if (locale.equals("es_PR") || locale.equals("et_PR")) {
			return LOCALE.ET_PR;
		}

		else if (locale.equals("en_US") || locale.equals("en_AS") || locale.equals("en_IE") || locale.equals("en_ID")
				|| locale.equals("en_ES")) { // en_US, en_AS, en_IE, en_ID, en_ES
			// Five English strings map here. en_ID is tested far below the Indonesian branch, but
			// they cannot collide, since that branch tests only id_ID and in_ID.
			return LOCALE.EN_US;
		}

		// Africa, Middle East

		else if (locale.equals("hy_AM")) { // Armenia
			return LOCALE.HY_AM;
		}

		else if (locale.equals("ar_BH")) { // Bahrain
			return LOCALE.AR_BH;
		}

		else if (locale.equals("en_BW")) { // Botswana
			return LOCALE.EN_BW;
		}

		else if (locale.equals("en_CM")) { // Cameroon
			return LOCALE.EN_CM;
		}

		else if (locale.equals("fr_CM")) { // Cameroon
			return LOCALE.FR_CM;
		}

		else if (locale.equals("fr_CI")) { // Cote d'Ivoire
			return LOCALE.FR_CI;
		}

		else if (locale.equals("ar_EG")) { // Egypt
			return LOCALE.AR_EG;
		}

		else if (locale.equals("pt_GW")) { // Guinea-Bissau
			return LOCALE.PT_GW;
		}

		else if (locale.equals("fr_GN")) { // Guinea
			return LOCALE.FR_GN;
		}

		else if (locale.equals("es_GQ") || locale.equals("et_GQ")) { // Equatorial Guinea
			return LOCALE.ET_GQ;
		}

		else if (locale.equals("fr_GQ")) { // Equatorial Guinea
			return LOCALE.FR_GQ;
		}

		else if (locale.equals("hi_IN")) { // India
			return LOCALE.HI_IN;
		}

		else if (locale.equals("en_IN")) { // India
			return LOCALE.EN_IN;
		}

		else if (locale.equals("he_IL") || locale.equals("iw_IL")) { // Israel
			// he_IL and iw_IL both give HE_IL; an input of iw_IL comes back from getLocaleCode()
			// as he_IL.
			return LOCALE.HE_IL;
		}

		else if (locale.equals("ar_IL")) { // Israel
			return LOCALE.AR_IL;
		}

		else if (locale.equals("ar_JO")) { // Jordan
			return LOCALE.AR_JO;
		}

		else if (locale.equals("en_KE")) { // Kenya
			return LOCALE.EN_KE;
		}

		else if (locale.equals("ar_KW")) { // Kuwait
			return LOCALE.AR_KW;
		}

		else if (locale.equals("ar_LB")) { // Lebanon
			return LOCALE.AR_LB;
		}

		else if (locale.equals("fr_MG")) { // Madagascar
			return LOCALE.FR_MG;
		}

		else if (locale.equals("mg_MG")) { // Madagascar
			return LOCALE.MG_MG;
		}

		else if (locale.equals("fr_ML")) { // Mali
			return LOCALE.FR_ML;
		}

		else if (locale.equals("ar_MA")) { // Morocco
			return LOCALE.AR_MA;
		}

		else if (locale.equals("en_MU")) { // Mauritius
			return LOCALE.EN_MU;
		}

		else if (locale.equals("pt_MZ")) { // Mozambique
			return LOCALE.PT_MZ;
		}

		else if (locale.equals("fr_NE")) { // Niger (Republic of)
			return LOCALE.FR_NE;
		}

		else if (locale.equals("en_NG")) { // Nigeria
			return LOCALE.EN_NG;
		}

		else if (locale.equals("ar_OM")) { // Oman
			return LOCALE.AR_OM;
		}

		else if (locale.equals("ar_QA")) { // Qatar
			return LOCALE.AR_QA;
		}

		else if (locale.equals("fr_CF")) { // Central African Republic
			return LOCALE.FR_CF;
		}

		else if (locale.equals("sg_CF")) { // Central African Republic
			return LOCALE.SG_CF;
		}

		else if (locale.equals("ar_SA")) { // Saudi Arabia (Kingdom of)
			return LOCALE.AR_SA;
		}

		else if (locale.equals("fr_SN")) { // Senegal
			return LOCALE.FR_SN;
		}

		else if (locale.equals("af_ZA")) { // South Africa (Republic of)
			return LOCALE.AF_ZA;
		}

		else if (locale.equals("en_ZA")) { // South Africa (Republic of)
			return LOCALE.EN_ZA;
		}

		else if (locale.equals("zu_ZA")) { // South Africa (Republic of)
			return LOCALE.ZU_ZA;
		}

		else if (locale.equals("ar_TN")) { // Tunisia
			return LOCALE.AR_TN;
		}

		else if (locale.equals("ar_AE")) { // United Arab Emirates
			return LOCALE.AR_AE;
		}

		else {
			// Any string no branch matched, including an empty one, ends here. The caller receives
			// ETC, whose getLocaleCode() is the JVM default rather than the string passed in.
			return LOCALE.ETC;
		}

	}

	/**
	 * Parses a two-letter country code into a COUNTRY with exact, case-sensitive tests; DE gives
	 * Germany but de gives ETC. A null argument throws NullPointerException at the first equals,
	 * and anything unmatched, including an empty string, gives ETC. It is the reverse of
	 * COUNTRY.getCountryCode(), so a code changed in one must change in the other.
	 */
	public static COUNTRY getCountryCode(String countryCode) {
		if (countryCode.equals("AF")) {
			return COUNTRY.Afghanistan;
		}

		else if (countryCode.equals("AX")) {
			return COUNTRY.ÅlandIslands;
		}

		else if (countryCode.equals("AL")) {
			return COUNTRY.Albania;
		}

		else if (countryCode.equals("DZ")) {
			return COUNTRY.Algeria;
		}

		else if (countryCode.equals("AS")) {
			return COUNTRY.AmericanSamoa;
		}

		else if (countryCode.equals("AD")) {
			return COUNTRY.Andorra;
		}

		else if (countryCode.equals("AO")) {
			return COUNTRY.Angola;
		}

		else if (countryCode.equals("AI")) {
			return COUNTRY.Anguilla;
		}

		else if (countryCode.equals("AQ")) {
			return COUNTRY.Antarctica;
		}

		else if (countryCode.equals("AG")) {
			return COUNTRY.AntiguaandBarbuda;
		}

		else if (countryCode.equals("AR")) {
			return COUNTRY.Argentina;
		}

		else if (countryCode.equals("AM")) {
			return COUNTRY.Armenia;
		}

		else if (countryCode.equals("AW")) {
			return COUNTRY.Aruba;
		}

		else if (countryCode.equals("AU")) {
			return COUNTRY.Australia;
		}

		else if (countryCode.equals("AT")) {
			return COUNTRY.Austria;
		}

		else if (countryCode.equals("AZ")) {
			return COUNTRY.Azerbaijan;
		}

		else if (countryCode.equals("BS")) {
			return COUNTRY.Bahamas;
		}

		else if (countryCode.equals("BH")) {
			return COUNTRY.Bahrain;
		}

		else if (countryCode.equals("BD")) {
			return COUNTRY.Bangladesh;
		}

		else if (countryCode.equals("BB")) {
			return COUNTRY.Barbados;
		}

		else if (countryCode.equals("BY")) {
			return COUNTRY.Belarus;
		}

		else if (countryCode.equals("BE")) {
			return COUNTRY.Belgium;
		}

		else if (countryCode.equals("BZ")) {
			return COUNTRY.Belize;
		}

		else if (countryCode.equals("BJ")) {
			return COUNTRY.Benin;
		}

		else if (countryCode.equals("BM")) {
			return COUNTRY.Bermuda;
		}

		else if (countryCode.equals("BT")) {
			return COUNTRY.Bhutan;
		}

		else if (countryCode.equals("BO")) {
			return COUNTRY.Bolivia;
		}

		else if (countryCode.equals("BQ")) {
			return COUNTRY.BonaireSintEustatiusandSaba;
		}

		else if (countryCode.equals("BA")) {
			return COUNTRY.BosniaandHerzegovina;
		}

		else if (countryCode.equals("BW")) {
			return COUNTRY.Botswana;
		}

		else if (countryCode.equals("BV")) {
			return COUNTRY.BouvetIsland;
		}

		else if (countryCode.equals("BR")) {
			return COUNTRY.Brazil;
		}

		else if (countryCode.equals("IO")) {
			return COUNTRY.BritishIndianOceanTerritory;
		}

		else if (countryCode.equals("BN")) {
			return COUNTRY.BruneiDarussalam;
		}

		else if (countryCode.equals("BG")) {
			return COUNTRY.Bulgaria;
		}

		else if (countryCode.equals("BF")) {
			return COUNTRY.BurkinaFaso;
		}

		else if (countryCode.equals("BI")) {
			return COUNTRY.Burundi;
		}

		else if (countryCode.equals("CV")) {
			return COUNTRY.CaboVerde;
		}

		else if (countryCode.equals("KH")) {
			return COUNTRY.Cambodia;
		}

		else if (countryCode.equals("CM")) {
			return COUNTRY.Cameroon;
		}

		else if (countryCode.equals("CA")) {
			return COUNTRY.Canada;
		}

		else if (countryCode.equals("KY")) {
			return COUNTRY.CaymanIslands;
		}

		else if (countryCode.equals("CF")) {
			return COUNTRY.CentralAfricanRepublic;
		}

		else if (countryCode.equals("TD")) {
			return COUNTRY.Chad;
		}

		else if (countryCode.equals("CL")) {
			return COUNTRY.Chile;
		}

		else if (countryCode.equals("CN")) {
			return COUNTRY.China;
		}

		else if (countryCode.equals("CX")) {
			return COUNTRY.ChristmasIsland;
		}

		else if (countryCode.equals("CC")) {
			return COUNTRY.CocosIslands;
		}

		else if (countryCode.equals("CO")) {
			return COUNTRY.Colombia;
		}

		else if (countryCode.equals("KM")) {
			return COUNTRY.Comoros;
		}

		else if (countryCode.equals("CG")) {
			return COUNTRY.Congo;
		}

		else if (countryCode.equals("CD")) {
			return COUNTRY.DemocraticRepublicoftheCongo;
		}

		else if (countryCode.equals("CK")) {
			return COUNTRY.CookIslands;
		}

		else if (countryCode.equals("CR")) {
			return COUNTRY.CostaRica;
		}

		else if (countryCode.equals("CI")) {
			return COUNTRY.IvoryCoast;
		}

		else if (countryCode.equals("HR")) {
			return COUNTRY.Croatia;
		}

		else if (countryCode.equals("CU")) {
			return COUNTRY.Cuba;
		}

		else if (countryCode.equals("CW")) {
			return COUNTRY.Curacao;
		}

		else if (countryCode.equals("CY")) {
			return COUNTRY.Cyprus;
		}

		else if (countryCode.equals("CZ")) {
			return COUNTRY.Czechia;
		}

		else if (countryCode.equals("DK")) {
			return COUNTRY.Denmark;
		}

		else if (countryCode.equals("DJ")) {
			return COUNTRY.Djibouti;
		}

		else if (countryCode.equals("DM")) {
			return COUNTRY.Dominica;
		}

		else if (countryCode.equals("DO")) {
			return COUNTRY.DominicanRepublic;
		}

		else if (countryCode.equals("EC")) {
			return COUNTRY.Ecuador;
		}

		else if (countryCode.equals("EG")) {
			return COUNTRY.Egypt;
		}

		else if (countryCode.equals("SV")) {
			return COUNTRY.ElSalvador;
		}

		else if (countryCode.equals("GQ")) {
			return COUNTRY.EquatorialGuinea;
		}

		else if (countryCode.equals("ER")) {
			return COUNTRY.Eritrea;
		}

		else if (countryCode.equals("EE")) {
			return COUNTRY.Estonia;
		}

		else if (countryCode.equals("ET")) {
			return COUNTRY.Ethiopia;
		}

		else if (countryCode.equals("FK")) {
			return COUNTRY.FalklandIslands;
		}

		else if (countryCode.equals("FO")) {
			return COUNTRY.FaroeIslands;
		}

		else if (countryCode.equals("FJ")) {
			return COUNTRY.Fiji;
		}

		else if (countryCode.equals("FI")) {
			return COUNTRY.Finland;
		}

		else if (countryCode.equals("FR")) {
			return COUNTRY.France;
		}

		else if (countryCode.equals("GF")) {
			return COUNTRY.FrenchGuiana;
		}

		else if (countryCode.equals("PF")) {
			return COUNTRY.FrenchPolynesia;
		}

		else if (countryCode.equals("TF")) {
			return COUNTRY.FrenchSouthernTerritories;
		}

		else if (countryCode.equals("GA")) {
			return COUNTRY.Gabon;
		}

		else if (countryCode.equals("GM")) {
			return COUNTRY.Gambia;
		}

		else if (countryCode.equals("GE")) {
			return COUNTRY.Georgia;
		}

		else if (countryCode.equals("DE")) {
			return COUNTRY.Germany;
		}

		else if (countryCode.equals("GH")) {
			return COUNTRY.Ghana;
		}

		else if (countryCode.equals("GI")) {
			return COUNTRY.Gibraltar;
		}

		else if (countryCode.equals("GR")) {
			return COUNTRY.Greece;
		}

		else if (countryCode.equals("GL")) {
			return COUNTRY.Greenland;
		}

		else if (countryCode.equals("GD")) {
			return COUNTRY.Grenada;
		}

		else if (countryCode.equals("GP")) {
			return COUNTRY.Guadeloupe;
		}

		else if (countryCode.equals("GU")) {
			return COUNTRY.Guam;
		}

		else if (countryCode.equals("GT")) {
			return COUNTRY.Guatemala;
		}

		else if (countryCode.equals("GG")) {
			return COUNTRY.Guernsey;
		}

		else if (countryCode.equals("GN")) {
			return COUNTRY.Guinea;
		}

		else if (countryCode.equals("GW")) {
			return COUNTRY.GuineaBissau;
		}

		else if (countryCode.equals("GY")) {
			return COUNTRY.Guyana;
		}

		else if (countryCode.equals("HT")) {
			return COUNTRY.Haiti;
		}

		else if (countryCode.equals("HM")) {
			return COUNTRY.HeardIslandandMcDonaldIslands;
		}

		else if (countryCode.equals("VA")) {
			return COUNTRY.HolySee;
		}

		else if (countryCode.equals("HN")) {
			return COUNTRY.Honduras;
		}

		else if (countryCode.equals("HK")) {
			return COUNTRY.HongKong;
		}

		else if (countryCode.equals("HU")) {
			return COUNTRY.Hungary;
		}

		else if (countryCode.equals("IS")) {
			return COUNTRY.Iceland;
		}

		else if (countryCode.equals("IN")) {
			return COUNTRY.India;
		}

		else if (countryCode.equals("ID")) {
			return COUNTRY.Indonesia;
		}

		else if (countryCode.equals("IR")) {
			return COUNTRY.Iran;
		}

		else if (countryCode.equals("IQ")) {
			return COUNTRY.Iraq;
		}

		else if (countryCode.equals("IE")) {
			return COUNTRY.Ireland;
		}

		else if (countryCode.equals("IM")) {
			return COUNTRY.IsleofMan;
		}

		else if (countryCode.equals("IL")) {
			return COUNTRY.Israel;
		}

		else if (countryCode.equals("IT")) {
			return COUNTRY.Italy;
		}

		else if (countryCode.equals("JM")) {
			return COUNTRY.Jamaica;
		}

		else if (countryCode.equals("JP")) {
			return COUNTRY.Japan;
		}

		else if (countryCode.equals("JE")) {
			return COUNTRY.Jersey;
		}

		else if (countryCode.equals("JO")) {
			return COUNTRY.Jordan;
		}

		else if (countryCode.equals("KZ")) {
			return COUNTRY.Kazakhstan;
		}

		else if (countryCode.equals("KE")) {
			return COUNTRY.Kenya;
		}

		else if (countryCode.equals("KI")) {
			return COUNTRY.Kiribati;
		}

		else if (countryCode.equals("KP")) {
			return COUNTRY.NorthKorea;
		}

		// Republic of Korea
		else if (countryCode.equals("KR")) {
			// KR returns the constant named Korea, while KP above returns NorthKorea.
			return COUNTRY.Korea;
		}

		else if (countryCode.equals("KW")) {
			return COUNTRY.Kuwait;
		}

		else if (countryCode.equals("KG")) {
			return COUNTRY.Kyrgyzstan;
		}

		else if (countryCode.equals("LA")) {
			return COUNTRY.Laos;
		}

		else if (countryCode.equals("LV")) {
			return COUNTRY.Latvia;
		}

		else if (countryCode.equals("LB")) {
			return COUNTRY.Lebanon;
		}

		else if (countryCode.equals("LS")) {
			return COUNTRY.Lesotho;
		}

		else if (countryCode.equals("LR")) {
			return COUNTRY.Liberia;
		}

		else if (countryCode.equals("LY")) {
			return COUNTRY.Libya;
		}

		else if (countryCode.equals("LI")) {
			return COUNTRY.Liechtenstein;
		}

		else if (countryCode.equals("LT")) {
			return COUNTRY.Lithuania;
		}

		else if (countryCode.equals("LU")) {
			return COUNTRY.Luxembourg;
		}

		else if (countryCode.equals("MO")) {
			return COUNTRY.Macao;
		}

		else if (countryCode.equals("MK")) {
			return COUNTRY.Macedonia;
		}

		else if (countryCode.equals("MG")) {
			return COUNTRY.Madagascar;
		}

		else if (countryCode.equals("MW")) {
			return COUNTRY.Malawi;
		}

		else if (countryCode.equals("MY")) {
			return COUNTRY.Malaysia;
		}

		else if (countryCode.equals("MV")) {
			return COUNTRY.Maldives;
		}

		else if (countryCode.equals("ML")) {
			return COUNTRY.Mali;
		}

		else if (countryCode.equals("MT")) {
			return COUNTRY.Malta;
		}

		else if (countryCode.equals("MH")) {
			return COUNTRY.MarshallIslands;
		}

		else if (countryCode.equals("MQ")) {
			return COUNTRY.Martinique;
		}

		else if (countryCode.equals("MR")) {
			return COUNTRY.Mauritania;
		}

		else if (countryCode.equals("MU")) {
			return COUNTRY.Mauritius;
		}

		else if (countryCode.equals("YT")) {
			return COUNTRY.Mayotte;
		}

		else if (countryCode.equals("MX")) {
			return COUNTRY.Mexico;
		}

		else if (countryCode.equals("FM")) {
			return COUNTRY.Micronesia;
		}

		else if (countryCode.equals("MD")) {
			return COUNTRY.Moldova;
		}

		else if (countryCode.equals("MC")) {
			return COUNTRY.Monaco;
		}

		else if (countryCode.equals("MN")) {
			return COUNTRY.Mongolia;
		}

		else if (countryCode.equals("ME")) {
			return COUNTRY.Montenegro;
		}

		else if (countryCode.equals("MS")) {
			return COUNTRY.Montserrat;
		}

		else if (countryCode.equals("MA")) {
			return COUNTRY.Morocco;
		}

		else if (countryCode.equals("MZ")) {
			return COUNTRY.Mozambique;
		}

		else if (countryCode.equals("MM")) {
			return COUNTRY.Myanmar;
		}

		else if (countryCode.equals("NA")) {
			return COUNTRY.Namibia;
		}

		else if (countryCode.equals("NR")) {
			return COUNTRY.Nauru;
		}

		else if (countryCode.equals("NP")) {
			return COUNTRY.Nepal;
		}

		else if (countryCode.equals("NL")) {
			return COUNTRY.Netherlands;
		}

		else if (countryCode.equals("NC")) {
			return COUNTRY.NewCaledonia;
		}

		else if (countryCode.equals("NZ")) {
			return COUNTRY.NewZealand;
		}

		else if (countryCode.equals("NI")) {
			return COUNTRY.Nicaragua;
		}

		else if (countryCode.equals("NE")) {
			return COUNTRY.Niger;
		}

		else if (countryCode.equals("NG")) {
			return COUNTRY.Nigeria;
		}

		else if (countryCode.equals("NU")) {
			return COUNTRY.Niue;
		}

		else if (countryCode.equals("NF")) {
			return COUNTRY.NorfolkIsland;
		}

		else if (countryCode.equals("MP")) {
			return COUNTRY.NorthernMarianaIslands;
		}

		else if (countryCode.equals("NO")) {
			return COUNTRY.Norway;
		}

		else if (countryCode.equals("OM")) {
			return COUNTRY.Oman;
		}

		else if (countryCode.equals("PK")) {
			return COUNTRY.Pakistan;
		}

		else if (countryCode.equals("PW")) {
			return COUNTRY.Palau;
		}

		else if (countryCode.equals("PS")) {
			return COUNTRY.PalestineStateof;
		}

		else if (countryCode.equals("PA")) {
			return COUNTRY.Panama;
		}

		else if (countryCode.equals("PG")) {
			return COUNTRY.PapuaNewGuinea;
		}

		else if (countryCode.equals("PY")) {
			return COUNTRY.Paraguay;
		}

		else if (countryCode.equals("PE")) {
			return COUNTRY.Peru;
		}

		else if (countryCode.equals("PH")) {
			return COUNTRY.Philippines;
		}

		else if (countryCode.equals("PN")) {
			return COUNTRY.Pitcairn;
		}

		else if (countryCode.equals("PL")) {
			return COUNTRY.Poland;
		}

		else if (countryCode.equals("PT")) {
			return COUNTRY.Portugal;
		}

		else if (countryCode.equals("PR")) {
			return COUNTRY.PuertoRico;
		}

		else if (countryCode.equals("QA")) {
			return COUNTRY.Qatar;
		}

		else if (countryCode.equals("RE")) {
			return COUNTRY.Reunion;
		}

		else if (countryCode.equals("RO")) {
			return COUNTRY.Romania;
		}

		else if (countryCode.equals("RU")) {
			return COUNTRY.Russia;
		}

		else if (countryCode.equals("RW")) {
			return COUNTRY.Rwanda;
		}

		else if (countryCode.equals("BL")) {
			return COUNTRY.StBarts;
		}

		else if (countryCode.equals("SH")) {
			return COUNTRY.SaintHelenaAscensionandTristandaCunha;
		}

		else if (countryCode.equals("KN")) {
			return COUNTRY.SaintKittsandNevis;
		}

		else if (countryCode.equals("LC")) {
			return COUNTRY.SaintLucia;
		}

		else if (countryCode.equals("MF")) {
			return COUNTRY.SaintMartin;
		}

		else if (countryCode.equals("PM")) {
			return COUNTRY.SaintPierreandMiquelon;
		}

		else if (countryCode.equals("VC")) {
			return COUNTRY.SaintVincentandtheGrenadines;
		}

		else if (countryCode.equals("WS")) {
			return COUNTRY.Samoa;
		}

		else if (countryCode.equals("SM")) {
			return COUNTRY.SanMarino;
		}

		else if (countryCode.equals("ST")) {
			return COUNTRY.SaoTomeandPrincipe;
		}

		else if (countryCode.equals("SA")) {
			return COUNTRY.SaudiArabia;
		}

		else if (countryCode.equals("SN")) {
			return COUNTRY.Senegal;
		}

		else if (countryCode.equals("RS")) {
			return COUNTRY.Serbia;
		}

		else if (countryCode.equals("SC")) {
			return COUNTRY.Seychelles;
		}

		else if (countryCode.equals("SL")) {
			return COUNTRY.SierraLeone;
		}

		else if (countryCode.equals("SG")) {
			return COUNTRY.Singapore;
		}

		else if (countryCode.equals("SX")) {
			return COUNTRY.SintMaarten;
		}

		else if (countryCode.equals("SK")) {
			return COUNTRY.Slovakia;
		}

		else if (countryCode.equals("SI")) {
			return COUNTRY.Slovenia;
		}

		else if (countryCode.equals("SB")) {
			return COUNTRY.SolomonIslands;
		}

		else if (countryCode.equals("SO")) {
			return COUNTRY.Somalia;
		}

		else if (countryCode.equals("ZA")) {
			return COUNTRY.SouthAfrica;
		}

		else if (countryCode.equals("GS")) {
			return COUNTRY.SouthGeorgiaandtheSouthSandwichIslands;
		}

		else if (countryCode.equals("SS")) {
			return COUNTRY.SouthSudan;
		}

		else if (countryCode.equals("ES")) {
			return COUNTRY.Spain;
		}

		else if (countryCode.equals("LK")) {
			return COUNTRY.SriLanka;
		}

		else if (countryCode.equals("SD")) {
			return COUNTRY.Sudan;
		}

		else if (countryCode.equals("SR")) {
			return COUNTRY.Suriname;
		}

		else if (countryCode.equals("SJ")) {
			return COUNTRY.SvalbardandJanMayen;
		}

		else if (countryCode.equals("SZ")) {
			return COUNTRY.Swaziland;
		}

		else if (countryCode.equals("SE")) {
			return COUNTRY.Sweden;
		}

		else if (countryCode.equals("CH")) {
			return COUNTRY.Switzerland;
		}

		else if (countryCode.equals("SY")) {
			return COUNTRY.SyrianArabRepublic;
		}

		else if (countryCode.equals("TW")) {
			return COUNTRY.Taiwan;
		}

		else if (countryCode.equals("TJ")) {
			return COUNTRY.Tajikistan;
		}

		else if (countryCode.equals("TZ")) {
			return COUNTRY.Tanzania;
		}

		else if (countryCode.equals("TH")) {
			return COUNTRY.Thailand;
		}

		else if (countryCode.equals("TL")) {
			return COUNTRY.TimorLeste;
		}

		else if (countryCode.equals("TG")) {
			return COUNTRY.Togo;
		}

		else if (countryCode.equals("TK")) {
			return COUNTRY.Tokelau;
		}

		else if (countryCode.equals("TO")) {
			return COUNTRY.Tonga;
		}

		else if (countryCode.equals("TT")) {
			return COUNTRY.TrinidadandTobago;
		}

		else if (countryCode.equals("TN")) {
			return COUNTRY.Tunisia;
		}

		else if (countryCode.equals("TR")) {
			return COUNTRY.Turkey;
		}

		else if (countryCode.equals("TM")) {
			return COUNTRY.Turkmenistan;
		}

		else if (countryCode.equals("TC")) {
			return COUNTRY.TurksandCaicosIslands;
		}

		else if (countryCode.equals("TV")) {
			return COUNTRY.Tuvalu;
		}

		else if (countryCode.equals("UG")) {
			return COUNTRY.Uganda;
		}

		else if (countryCode.equals("UA")) {
			return COUNTRY.Ukraine;
		}

		else if (countryCode.equals("AE")) {
			return COUNTRY.UnitedArabEmirates;
		}

		else if (countryCode.equals("GB")) {
			return COUNTRY.UnitedKingdomofGreatBritainandNorthernIreland;
		}

		else if (countryCode.equals("UM")) {
			return COUNTRY.UnitedStatesMinorOutlyingIslands;
		}

		else if (countryCode.equals("US")) {
			return COUNTRY.UnitedStatesofAmerica;
		}

		else if (countryCode.equals("UY")) {
			return COUNTRY.Uruguay;
		}

		else if (countryCode.equals("UZ")) {
			return COUNTRY.Uzbekistan;
		}

		else if (countryCode.equals("VU")) {
			return COUNTRY.Vanuatu;
		}

		else if (countryCode.equals("VE")) {
			return COUNTRY.Venezuela;
		}

		else if (countryCode.equals("VN")) {
			return COUNTRY.VietNam;
		}

		else if (countryCode.equals("VG")) {
			return COUNTRY.BritishVirginIslands;
		}

		else if (countryCode.equals("VI")) {
			return COUNTRY.UnitedStatesVirginIslands;
		}

		else if (countryCode.equals("WF")) {
			return COUNTRY.WallisandFutuna;
		}

		else if (countryCode.equals("EH")) {
			return COUNTRY.WesternSahara;
		}

		else if (countryCode.equals("YE")) {
			return COUNTRY.Yemen;
		}

		else if (countryCode.equals("ZM")) {
			return COUNTRY.Zambia;
		}

		else if (countryCode.equals("ZW")) {
			return COUNTRY.Zimbabwe;
		}

		else {
			// Unmatched codes end here, so lower-case, three-letter or unlisted input gives ETC
			// rather than an exception.
			return COUNTRY.ETC;
		}
	}

	/**
	 * Maps an integer from getCountryCodeNumber() back to its COUNTRY. Java rejects duplicate case
	 * labels at compile time, so each number can map to only one country. Any other value,
	 * including -1 and 0, returns ETC; for example 276 gives Germany and 277 gives ETC.
	 */
	public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
		// Case order follows the enum but does not affect lookup, because a switch on int finds
		// its case by value.
		switch (codeNumber) {
		case 4:
			return COUNTRY.Afghanistan;
		case 248:
			return COUNTRY.ÅlandIslands;
		case 8:
			return COUNTRY.Albania;
		case 12:
			return COUNTRY.Algeria;
		case 16:
			return COUNTRY.AmericanSamoa;
		case 20:
			return COUNTRY.Andorra;
		case 24:
			return COUNTRY.Angola;
		case 660:
			return COUNTRY.Anguilla;
		case 10:
			return COUNTRY.Antarctica;
		case 28:
			return COUNTRY.AntiguaandBarbuda;
		case 32:
			return COUNTRY.Argentina;
		case 51:
			return COUNTRY.Armenia;
		case 533:
			return COUNTRY.Aruba;
		case 36:
			return COUNTRY.Australia;
		case 40:
			return COUNTRY.Austria;
		case 31:
			return COUNTRY.Azerbaijan;
		case 44:
			return COUNTRY.Bahamas;
		case 48:
			return COUNTRY.Bahrain;
		case 50:
			return COUNTRY.Bangladesh;
		case 52:
			return COUNTRY.Barbados;
		case 112:
			return COUNTRY.Belarus;
		case 56:
			return COUNTRY.Belgium;
		case 84:
			return COUNTRY.Belize;
		case 204:
			return COUNTRY.Benin;
		case 60:
			return COUNTRY.Bermuda;
		case 64:
			return COUNTRY.Bhutan;
		case 68:
			return COUNTRY.Bolivia;
		case 535:
			return COUNTRY.BonaireSintEustatiusandSaba;
		case 70:
			return COUNTRY.BosniaandHerzegovina;
		case 72:
			return COUNTRY.Botswana;
		case 74:
			return COUNTRY.BouvetIsland;
		case 76:
			return COUNTRY.Brazil;
		case 86:
			return COUNTRY.BritishIndianOceanTerritory;
		case 96:
			return COUNTRY.BruneiDarussalam;
		case 100:
			return COUNTRY.Bulgaria;
		case 854:
			return COUNTRY.BurkinaFaso;
		case 108:
			return COUNTRY.Burundi;
		case 132:
			return COUNTRY.CaboVerde;
		case 116:
			return COUNTRY.Cambodia;
		case 120:
			return COUNTRY.Cameroon;
		case 124:
			return COUNTRY.Canada;
		case 136:
			return COUNTRY.CaymanIslands;
		case 140:
			return COUNTRY.CentralAfricanRepublic;
		case 148:
			return COUNTRY.Chad;
		case 152:
			return COUNTRY.Chile;
		case 156:
			return COUNTRY.China;
		case 162:
			return COUNTRY.ChristmasIsland;
		case 166:
			return COUNTRY.CocosIslands;
		case 170:
			return COUNTRY.Colombia;
		case 174:
			return COUNTRY.Comoros;
		case 178:
			return COUNTRY.Congo;
		case 180:
			return COUNTRY.DemocraticRepublicoftheCongo;
		case 184:
			return COUNTRY.CookIslands;
		case 188:
			return COUNTRY.CostaRica;
		case 384:
			return COUNTRY.IvoryCoast;
		case 191:
			return COUNTRY.Croatia;
		case 192:
			return COUNTRY.Cuba;
		case 531:
			return COUNTRY.Curacao;
		case 196:
			return COUNTRY.Cyprus;
		case 203:
			return COUNTRY.Czechia;
		case 208:
			return COUNTRY.Denmark;
		case 262:
			return COUNTRY.Djibouti;
		case 212:
			return COUNTRY.Dominica;
		case 214:
			return COUNTRY.DominicanRepublic;
		case 218:
			return COUNTRY.Ecuador;
		case 818:
			return COUNTRY.Egypt;
		case 222:
			return COUNTRY.ElSalvador;
		case 226:
			return COUNTRY.EquatorialGuinea;
		case 232:
			return COUNTRY.Eritrea;
		case 233:
			return COUNTRY.Estonia;
		case 231:
			return COUNTRY.Ethiopia;
		case 238:
			return COUNTRY.FalklandIslands;
		case 234:
			return COUNTRY.FaroeIslands;
		case 242:
			return COUNTRY.Fiji;
		case 246:
			return COUNTRY.Finland;
		case 250:
			return COUNTRY.France;
		case 254:
			return COUNTRY.FrenchGuiana;
		case 258:
			return COUNTRY.FrenchPolynesia;
		case 260:
			return COUNTRY.FrenchSouthernTerritories;
		case 266:
			return COUNTRY.Gabon;
		case 270:
			return COUNTRY.Gambia;
		case 268:
			return COUNTRY.Georgia;
		case 276:
			return COUNTRY.Germany;
		case 288:
			return COUNTRY.Ghana;
		case 292:
			return COUNTRY.Gibraltar;
		case 300:
			return COUNTRY.Greece;
		case 304:
			return COUNTRY.Greenland;
		case 308:
			return COUNTRY.Grenada;
		case 312:
			return COUNTRY.Guadeloupe;
		case 316:
			return COUNTRY.Guam;
		case 320:
			return COUNTRY.Guatemala;
		case 831:
			return COUNTRY.Guernsey;
		case 324:
			return COUNTRY.Guinea;
		case 624:
			return COUNTRY.GuineaBissau;
		case 328:
			return COUNTRY.Guyana;
		case 332:
			return COUNTRY.Haiti;
		case 334:
			return COUNTRY.HeardIslandandMcDonaldIslands;
		case 336:
			return COUNTRY.HolySee;
		case 340:
			return COUNTRY.Honduras;
		case 344:
			return COUNTRY.HongKong;
		case 348:
			return COUNTRY.Hungary;
		case 352:
			return COUNTRY.Iceland;
		case 356:
			return COUNTRY.India;
		case 360:
			return COUNTRY.Indonesia;
		case 364:
			return COUNTRY.Iran;
		case 368:
			return COUNTRY.Iraq;
		case 372:
			return COUNTRY.Ireland;
		case 833:
			return COUNTRY.IsleofMan;
		case 376:
			return COUNTRY.Israel;
		case 380:
			return COUNTRY.Italy;
		case 388:
			return COUNTRY.Jamaica;
		case 392:
			return COUNTRY.Japan;
		case 832:
			return COUNTRY.Jersey;
		case 400:
			return COUNTRY.Jordan;
		case 398:
			return COUNTRY.Kazakhstan;
		case 404:
			return COUNTRY.Kenya;
		case 296:
			return COUNTRY.Kiribati;
		case 408:
			return COUNTRY.NorthKorea;
		case 410:
			return COUNTRY.Korea;
		case 414:
			return COUNTRY.Kuwait;
		case 417:
			return COUNTRY.Kyrgyzstan;
		case 418:
			return COUNTRY.Laos;
		case 428:
			return COUNTRY.Latvia;
		case 422:
			return COUNTRY.Lebanon;
		case 426:
			return COUNTRY.Lesotho;
		case 430:
			return COUNTRY.Liberia;
		case 434:
			return COUNTRY.Libya;
		case 438:
			return COUNTRY.Liechtenstein;
		case 440:
			return COUNTRY.Lithuania;
		case 442:
			return COUNTRY.Luxembourg;
		case 446:
			return COUNTRY.Macao;
		case 807:
			return COUNTRY.Macedonia;
		case 450:
			return COUNTRY.Madagascar;
		case 454:
			return COUNTRY.Malawi;
		case 458:
			return COUNTRY.Malaysia;
		case 462:
			return COUNTRY.Maldives;
		case 466:
			return COUNTRY.Mali;
		case 470:
			return COUNTRY.Malta;
		case 584:
			return COUNTRY.MarshallIslands;
		case 474:
			return COUNTRY.Martinique;
		case 478:
			return COUNTRY.Mauritania;
		case 480:
			return COUNTRY.Mauritius;
		case 175:
			return COUNTRY.Mayotte;
		case 484:
			return COUNTRY.Mexico;
		case 583:
			return COUNTRY.Micronesia;
		case 498:
			return COUNTRY.Moldova;
		case 492:
			return COUNTRY.Monaco;
		case 496:
			return COUNTRY.Mongolia;
		case 499:
			return COUNTRY.Montenegro;
		case 500:
			return COUNTRY.Montserrat;
		case 504:
			return COUNTRY.Morocco;
		case 508:
			return COUNTRY.Mozambique;
		case 104:
			return COUNTRY.Myanmar;
		case 516:
			return COUNTRY.Namibia;
		case 520:
			return COUNTRY.Nauru;
		case 524:
			return COUNTRY.Nepal;
		case 528:
			return COUNTRY.Netherlands;
		case 540:
			return COUNTRY.NewCaledonia;
		case 554:
			return COUNTRY.NewZealand;
		case 558:
			return COUNTRY.Nicaragua;
		case 562:
			return COUNTRY.Niger;
		case 566:
			return COUNTRY.Nigeria;
		case 570:
			return COUNTRY.Niue;
		case 574:
			return COUNTRY.NorfolkIsland;
		case 580:
			return COUNTRY.NorthernMarianaIslands;
		case 578:
			return COUNTRY.Norway;
		case 512:
			return COUNTRY.Oman;
		case 586:
			return COUNTRY.Pakistan;
		case 585:
			return COUNTRY.Palau;
		case 275:
			return COUNTRY.PalestineStateof;
		case 591:
			return COUNTRY.Panama;
		case 598:
			return COUNTRY.PapuaNewGuinea;
		case 600:
			return COUNTRY.Paraguay;
		case 604:
			return COUNTRY.Peru;
		case 608:
			return COUNTRY.Philippines;
		case 612:
			return COUNTRY.Pitcairn;
		case 616:
			return COUNTRY.Poland;
		case 620:
			return COUNTRY.Portugal;
		case 630:
			return COUNTRY.PuertoRico;
		case 634:
			return COUNTRY.Qatar;
		case 638:
			return COUNTRY.Reunion;
		case 642:
			return COUNTRY.Romania;
		case 643:
			return COUNTRY.Russia;
		case 646:
			return COUNTRY.Rwanda;
		case 652:
			return COUNTRY.StBarts;
		case 654:
			return COUNTRY.SaintHelenaAscensionandTristandaCunha;
		case 659:
			return COUNTRY.SaintKittsandNevis;
		case 662:
			return COUNTRY.SaintLucia;
		case 663:
			return COUNTRY.SaintMartin;
		case 666:
			return COUNTRY.SaintPierreandMiquelon;
		case 670:
			return COUNTRY.SaintVincentandtheGrenadines;
		case 882:
			return COUNTRY.Samoa;
		case 674:
			return COUNTRY.SanMarino;
		case 678:
			return COUNTRY.SaoTomeandPrincipe;
		case 682:
			return COUNTRY.SaudiArabia;
		case 686:
			return COUNTRY.Senegal;
		case 688:
			return COUNTRY.Serbia;
		case 690:
			return COUNTRY.Seychelles;
		case 694:
			return COUNTRY.SierraLeone;
		case 702:
			return COUNTRY.Singapore;
		case 534:
			return COUNTRY.SintMaarten;
		case 703:
			return COUNTRY.Slovakia;
		case 705:
			return COUNTRY.Slovenia;
		case 90:
			return COUNTRY.SolomonIslands;
		case 706:
			return COUNTRY.Somalia;
		case 710:
			return COUNTRY.SouthAfrica;
		case 239:
			return COUNTRY.SouthGeorgiaandtheSouthSandwichIslands;
		case 728:
			return COUNTRY.SouthSudan;
		case 724:
			return COUNTRY.Spain;
		case 144:
			return COUNTRY.SriLanka;
		case 729:
			return COUNTRY.Sudan;
		case 740:
			return COUNTRY.Suriname;
		case 744:
			return COUNTRY.SvalbardandJanMayen;
		case 748:
			return COUNTRY.Swaziland;
		case 752:
			return COUNTRY.Sweden;
		case 756:
			return COUNTRY.Switzerland;
		case 760:
			return COUNTRY.SyrianArabRepublic;
		case 158:
			return COUNTRY.Taiwan;
		case 762:
			return COUNTRY.Tajikistan;
		case 834:
			return COUNTRY.Tanzania;
		case 764:
			return COUNTRY.Thailand;
		case 626:
			return COUNTRY.TimorLeste;
		case 768:
			return COUNTRY.Togo;
		case 772:
			return COUNTRY.Tokelau;
		case 776:
			return COUNTRY.Tonga;
		case 780:
			return COUNTRY.TrinidadandTobago;
		case 788:
			return COUNTRY.Tunisia;
		case 792:
			return COUNTRY.Turkey;
		case 795:
			return COUNTRY.Turkmenistan;
		case 796:
			return COUNTRY.TurksandCaicosIslands;
		case 798:
			return COUNTRY.Tuvalu;
		case 800:
			return COUNTRY.Uganda;
		case 804:
			return COUNTRY.Ukraine;
		case 784:
			return COUNTRY.UnitedArabEmirates;
		case 826:
			return COUNTRY.UnitedKingdomofGreatBritainandNorthernIreland;
		case 581:
			return COUNTRY.UnitedStatesMinorOutlyingIslands;
		case 840:
			return COUNTRY.UnitedStatesofAmerica;
		case 858:
			return COUNTRY.Uruguay;
		case 860:
			return COUNTRY.Uzbekistan;
		case 548:
			return COUNTRY.Vanuatu;
		case 862:
			return COUNTRY.Venezuela;
		case 704:
			return COUNTRY.VietNam;
		case 92:
			return COUNTRY.BritishVirginIslands;
		case 850:
			return COUNTRY.UnitedStatesVirginIslands;
		case 876:
			return COUNTRY.WallisandFutuna;
		case 732:
			return COUNTRY.WesternSahara;
		case 887:
			return COUNTRY.Yemen;
		case 894:
			return COUNTRY.Zambia;
		case 716:
			return COUNTRY.Zimbabwe;
		default:
			// Reached for every number without a case, which is what sends ETC's -1 back to ETC.
			return COUNTRY.ETC;
		}
	}

	/**
	 * Maps an index from getLocaleCodeNumber() back to its LOCALE; the cases run 0 to 152 without
	 * gaps, in declaration order. Anything outside that range, including -1 and 153, returns ETC;
	 * for example 114 gives EN_US and 200 gives ETC.
	 */
	public static LOCALE getLocaleFromCodeNumber(int codeNumber) {
		// Each case here must hold the same number as the matching case in getLocaleCodeNumber();
		// a value changed in only one of them breaks the round trip for that constant.
		switch (codeNumber) {
		case 0:
			return LOCALE.EN_AU;

		case 1:
			return LOCALE.MS_BN;

		case 2:
			return LOCALE.ZH_CN;

		case 3:
			return LOCALE.EN_GU;

		case 4:
			return LOCALE.CH_GU;

		case 5:
			return LOCALE.EN_HK;

		case 6:
			return LOCALE.ZH_HK;

		case 7:
			return LOCALE.ID_ID;

		case 8:
			return LOCALE.JA_JP;

		case 9:
			return LOCALE.KO_KR;

		case 10:
			return LOCALE.EN_MO;

		case 11:
			return LOCALE.PT_MO;

		case 12:
			return LOCALE.ZH_MO;

		case 13:
			return LOCALE.MS_MY;

		case 14:
			return LOCALE.MN_MN;

		case 15:
			return LOCALE.EN_NZ;

		case 16:
			return LOCALE.MI_NZ;

		case 17:
			return LOCALE.EN_PH;

		case 18:
			return LOCALE.TL_PH;

		case 19:
			return LOCALE.MS_SG;

		case 20:
			return LOCALE.EN_SG;

		case 21:
			return LOCALE.ZH_SG;

		case 22:
			return LOCALE.SI_LK;

		case 23:
			return LOCALE.TA_LK;

		case 24:
			return LOCALE.EN_LK;

		case 25:
			return LOCALE.ZH_TW;

		case 26:
			return LOCALE.TH_TH;

		case 27:
			return LOCALE.VI_VN;

		// Europe starts at 28, matching getLocaleCodeNumber().
		case 28:
			return LOCALE.SQ_AL;

		case 29:
			return LOCALE.NL_BE;

		case 30:
			return LOCALE.FR_BE;

		case 31:
			return LOCALE.DE_BE;

		case 32:
			return LOCALE.EL_CY;

		case 33:
			return LOCALE.TR_CY;

		case 34:
			return LOCALE.CS_CZ;

		case 35:
			return LOCALE.DA_DK;

		case 36:
			return LOCALE.DE_DE;

		case 37:
			return LOCALE.ES_ES;

		case 38:
			return LOCALE.FR_FR;

		case 39:
			return LOCALE.IS_IS;

		case 40:
			return LOCALE.GA_IE;

		case 41:
			return LOCALE.IT_IT;

		case 42:
			return LOCALE.DE_LI;

		case 43:
			return LOCALE.DE_LU;

		case 44:
			return LOCALE.FR_LU;

		case 45:
			return LOCALE.LB_LU;

		case 46:
			return LOCALE.MK_MK;

		case 47:
			return LOCALE.HU_HU;

		case 48:
			return LOCALE.MT_MT;

		case 49:
			return LOCALE.EN_MT;

		case 50:
			return LOCALE.IT_MT;

		case 51:
			return LOCALE.RO_MD;

		case 52:
			return LOCALE.SR_ME;

		case 53:
			return LOCALE.NL_NL;

		case 54:
			return LOCALE.NO_NO;

		case 55:
			return LOCALE.DE_AT;

		case 56:
			return LOCALE.PL_PL;

		case 57:
			return LOCALE.PT_PT;

		case 58:
			return LOCALE.RU_RU;

		case 59:
			return LOCALE.DE_CH;

		case 60:
			return LOCALE.FR_CH;

		case 61:
			return LOCALE.IT_CH;

		case 62:
			return LOCALE.FI_FI;

		case 63:
			return LOCALE.SV_FI;

		case 64:
			return LOCALE.SV_SE;

		case 65:
			return LOCALE.TR_TR;

		case 66:
			return LOCALE.EN_GB;

		// The Americas run from 67, matching getLocaleCodeNumber().
		case 67:
			return LOCALE.EN_AI;

		case 68:
			return LOCALE.EN_AG;

		case 69:
			return LOCALE.ET_AR;

		case 70:
			return LOCALE.EN_BB;

		case 71:
			return LOCALE.EN_BZ;

		case 72:
			return LOCALE.EN_BM;

		case 73:
			return LOCALE.ET_BO;

		case 74:
			return LOCALE.PT_BR;

		case 75:
			return LOCALE.EN_VG;

		case 76:
			return LOCALE.EN_KY;

		case 77:
			return LOCALE.ET_CL;

		case 78:
			return LOCALE.ET_CO;

		case 79:
			return LOCALE.ET_CR;

		case 80:
			return LOCALE.EN_DM;

		case 81:
			return LOCALE.ET_DO;

		case 82:
			return LOCALE.ET_EC;

		case 83:
			return LOCALE.ET_SV;

		case 84:
			return LOCALE.EN_GD;

		case 85:
			return LOCALE.ET_GT;

		case 86:
			return LOCALE.EN_GY;

		case 87:
			return LOCALE.HI_GY;

		case 88:
			return LOCALE.UR_GY;

		case 89:
			return LOCALE.ET_HN;

		case 90:
			return LOCALE.EN_JM;

		case 91:
			return LOCALE.ET_MX;

		case 92:
			return LOCALE.EN_MS;

		case 93:
			return LOCALE.ET_NI;

		case 94:
			return LOCALE.ET_PA;

		case 95:
			return LOCALE.ET_PY;

		case 96:
			return LOCALE.GN_PY;

		case 97:
			return LOCALE.AY_PE;

		case 98:
			return LOCALE.ET_PE;

		case 99:
			return LOCALE.QY_PE;

		case 100:
			return LOCALE.EN_KN;

		case 101:
			return LOCALE.EN_LC;

		case 102:
			return LOCALE.EN_VC;

		case 103:
			return LOCALE.FR_VC;

		case 104:
			return LOCALE.NL_SR;

		case 105:
			return LOCALE.EN_BS;

		case 106:
			return LOCALE.EN_TT;

		case 107:
			return LOCALE.EN_TC;

		case 108:
			return LOCALE.ET_UY;

		case 109:
			return LOCALE.ET_VE;

		case 110:
			return LOCALE.EN_CA;

		case 111:
			return LOCALE.FR_CA;

		case 112:
			return LOCALE.EN_PR;

		case 113:
			return LOCALE.ET_PR;

		// 114 is EN_US, whichever of its five input strings first produced it.
		case 114:
			return LOCALE.EN_US;

		// Africa and the Middle East run from 115 to 152.
		case 115:
			return LOCALE.HY_AM;

		case 116:
			return LOCALE.AR_BH;

		case 117:
			return LOCALE.EN_BW;

		case 118:
			return LOCALE.EN_CM;

		case 119:
			return LOCALE.FR_CM;

		case 120:
			return LOCALE.FR_CI;

		case 121:
			return LOCALE.AR_EG;

		case 122:
			return LOCALE.PT_GW;

		case 123:
			return LOCALE.FR_GN;

		case 124:
			return LOCALE.ET_GQ;

		case 125:
			return LOCALE.FR_GQ;

		case 126:
			return LOCALE.HI_IN;

		case 127:
			return LOCALE.EN_IN;

		case 128:
			return LOCALE.HE_IL;

		case 129:
			return LOCALE.AR_IL;

		case 130:
			return LOCALE.AR_JO;

		case 131:
			return LOCALE.EN_KE;

		case 132:
			return LOCALE.AR_KW;

		case 133:
			return LOCALE.AR_LB;

		case 134:
			return LOCALE.FR_MG;

		case 135:
			return LOCALE.MG_MG;

		case 136:
			return LOCALE.FR_ML;

		case 137:
			return LOCALE.AR_MA;

		case 138:
			return LOCALE.EN_MU;

		case 139:
			return LOCALE.PT_MZ;

		case 140:
			return LOCALE.FR_NE;

		case 141:
			return LOCALE.EN_NG;

		case 142:
			return LOCALE.AR_OM;

		case 143:
			return LOCALE.AR_QA;

		case 144:
			return LOCALE.FR_CF;

		case 145:
			return LOCALE.SG_CF;

		case 146:
			return LOCALE.AR_SA;

		case 147:
			return LOCALE.FR_SN;

		case 148:
			return LOCALE.AF_ZA;

		case 149:
			return LOCALE.EN_ZA;

		case 150:
			return LOCALE.ZU_ZA;

		case 151:
			return LOCALE.AR_TN;

		case 152:
			return LOCALE.AR_AE;

		default:
			// Out-of-range indexes, negative ones included, end as ETC.
			return LOCALE.ETC;
		}
	}

}
