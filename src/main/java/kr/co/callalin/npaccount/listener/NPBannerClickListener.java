package kr.co.callalin.npaccount.listener;

/**
 * Receives the landing info of a banner clicked inside the community or another SDK screen.
 */
public interface NPBannerClickListener {
	/**
	 * landInfo is an opaque string, handed to the game without interpretation.
	 */
	void onClickBanner(String landInfo);
}
