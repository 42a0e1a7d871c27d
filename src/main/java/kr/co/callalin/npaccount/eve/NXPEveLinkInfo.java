/*
 * Describes where an EVE link leads: a numeric link type plus a URL, scheme, forum and thread ids,
 * or meta text.
 */
package kr.co.callalin.npaccount.eve;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPEveLinkInfo extends NXClassInfo {

	public enum NXPEveLinkType {
		NONE(0),
		URL_WEBVIEW(1),
		URL_BROWSER(2),
		META(3),
		META_PURCHASED(4),  // 구매 전용
		URL_SCHEME(5),
		URL_SCHEME_PURCHASED(6),  // 구매 전용
		FORUM(7),
		COMMUNITY(8);

		private final int value;

		NXPEveLinkType(final int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Example: 6 gives URL_SCHEME_PURCHASED; an unmatched code such as 9 or -1 gives NONE,
		 * never null.
		 */
		public static NXPEveLinkType valueOf(int landType) {
			for (NXPEveLinkType type : NXPEveLinkType.values()) {
				if (type.value == landType) {
					return type;
				}
			}
			return NXPEveLinkType.NONE;
		}
	}

	public String pid;
	public int linkType;
	public String urlScheme;
	public String url;
	public int forumID;
	public int threadID;
	public String meta;
}
