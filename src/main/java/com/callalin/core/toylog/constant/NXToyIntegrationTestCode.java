/*
 * Lists the integration test codes a log entry can be tagged with, each paired with the string
 * that is reported for it. getName returns that string, except for NotDefine, which reports an
 * empty name; the log manager passes this value to every logger as the code name.
 */
package com.callalin.core.toylog.constant;

/**
 * The identifier and the reported string are kept separately, so a constant can be renamed in code
 * without changing what logs show, while changing a string changes logged output.
 */
public enum NXToyIntegrationTestCode {
	// NXToy
	NotDefine("NotDefine"),
	/**
	 * Each string matches its identifier, so valueOf on a reported name finds its constant for
	 * every code except RegisterEveRedDot and NotDefine.
	 */
	GetManifestOrPlist("GetManifestOrPlist"),
	ActivateToy("ActivateToy"),
	ActivateDaum("ActivateDaum"),
	ActivateFacebook("ActivateFacebook"),
	ActivateTwitter("ActivateTwitter"),
	ActivateGoogleSignIn("ActivateGoogleSignIn"),
	ActivateNaverLogin("ActivateNaverLogin"),
	ActivateLine("ActivateLine"),
	Initialize("Initialize"),
	Maintenance("Maintenance"),
	UseNGSM("UseNGSM"),
	/**
	 * Callback constants are separate codes with their own strings, so a call and its callback are
	 * logged under different names.
	 */
	InitializeCallback("InitializeCallback"),
	CheckMaintenance("CheckMaintenance"),
	GetUserInfo("GetUserInfo"),
	GetUserInfoCallback("GetUserInfoCallback"),
	VerifyRealNameForNexonMembership("VerifyRealNameForNexonMembership"),
	SetNPOption("SetNPOption"),
	GetLocale("GetLocale"),
	GetCountry("GetCountry"),
	GetCountryLetterCode("GetCountryLetterCode"),
	LoadLocatedCountry("LoadLocatedCountry"),
	SetLocale("SetLocale"),
	SetCountry("SetCountry"),
	LoginBySelector("LoginBySelector"),
	LoginByType("LoginByType"),
	Logout("Logout"),
	LogoutUser("LogoutUser"),
	UnregisterAccount("UnregisterAccount"),
	UnregisterAccountCallback("UnregisterAccountCallback"),

	// Login
	ShowAccount("ShowAccount"),
	ShowAccountButNotLoginUser("ShowAccountButNotLoginUser"),
	ChangeAccount("ChangeAccount"),
	AlertGuestAccount("AlertGuestAccount"),
	UseTPA("UseTPA"),
	RestoreAccount("RestoreAccount"),
	LoginCallback("LoginCallback"),

	/**
	 * The grouping comments only organize the source; the constants form one flat list, and their
	 * order affects only ordinal and the order of values().
	 */
	ShowTerms("ShowTerms"),
	DismissAgreeToTerms("DismissAgreeToTerms"),

	BackupGuestData("BackupGuestData"),
	RestoreGuestData("RestoreGuestData"),
	GetGuestBackupCode("GetGuestBackupCode"),
	ValidateGuestBackupCode("ValidateGuestBackupCode"),
	MigrationGuest("MigrationGuest"),
	ShowSecondPassword("ShowSecondPassword"),
	ShowSecondPasswordCallback("ShowSecondPasswordCallback"),
	// NXToyBanner
	GetBanner("GetBanner"),
	ShowBanner("ShowBanner"),
	ShowBannerCallback("ShowBannerCallback"),
	GetPromotionBanner("GetPromotionBanner"),
	GetPromotionBannerCallback("GetPromotionBannerCallback"),
	ShowPromotionBanner("ShowPromotionBanner"),
	ShowPromotionBannerCallback("ShowPromotionBannerCallback"),
	ShowEndingBanner("ShowEndingBanner"),
	ShowToday("ShowToday"),
	UseADID("UseADID"),
	ShareToSNS("ShareToSNS"),
	ShowOfferwall("ShowOfferwall"),
	// NXToyPLCC
	GetPLCCInfo("GetPLCCInfo"),
	ShowPLCC("ShowPLCC"),
	GetTrustedDeviceStatus("GetTrustedDeviceStatus"),
	ShowTrustedDeviceSettings("ShowTrustedDeviceSettings"),
	// NXToyPush
	SetPushVersion("SetPushVersion"),
	RegisterPushToken("RegisterPushToken"),
	ReceivePushNotification("ReceivePushNotification"),
	DispatchLocalNotification("DispatchLocalNotification"),
	CancelLocalNotification("CancelLocalNotification"),
	CancelAllLocalNotification("CancelAllLocalNotification"),
	ShowBasePlate("ShowBasePlate"),
	ShowNotice("ShowNotice"),
	ShowFAQ("ShowFAQ"),
	ShowHelpCenter("ShowHelpCenter"),
	ShowNexonCustomerCenter("ShowNexonCustomerCenter"),
	SetOrientationMaskInPlistForShowHelpCenter("SetOrientationMaskInPlistForShowHelpCenter"),
	ShowWebView("ShowWebView"),
	ShowForum("ShowForum"),
	GetCommunityAlarmInfo("GetCommunityAlarmInfo"),
	ShowEve("ShowEve"),
	/**
	 * The only constant whose string differs from its identifier: it is reported as "EveRedDot".
	 */
	RegisterEveRedDot("EveRedDot"),
	GetVisibleEvePlacements("GetVisibleEvePlacements"),
	ShowBatchNotice("ShowBatchNotice"),
	ShowSettlementFund("ShowSettlementFund"),
	GetPushPolicy("GetPushPolicy"),
	SetPushPolicy("SetPushPolicy"),
	ShowPushPolicyMenu("ShowPushPolicyMenu"),
	GetAdMessagePolicy("GetAdMessagePolicy"),
	SetAdMessagePolicy("SetAdMessagePolicy"),
	ConnectSNS("ConnectSNS"),
	GetSNSConnectionStatus("GetSNSConnectionStatus"),
	GetSNSTokenList("GetSNSTokenList"),
	GetSNSUserInfo("GetSNSUserInfo"),
	GetSNSFriendList("GetSNSFriendList"),
	DisconnectSNS("DisconnectSNS"),

	RequestProducts("RequestProducts"),
	CheckPurchasableItem("CheckPurchasableItem"),
	AddApplicationMethodToRequestPayment("AddApplicationMethodToRequestPayment"),
	RequestPayment("RequestPayment"),
	RestoreProduct("RestoreProduct"),
	SetOutOfAppPurchasesObserver("SetOutOfAppPurchasesObserver"),
	ShowWebShop("ShowWebShop"),
	HandleURLForWebShop("HandleURLForWebShop"),
	UseOneStore("UseOneStore"),

	// NXToyGamePlatform
	ConnectGamePlatform("ConnectGamePlatform"),
	DisconnectGamePlatform("DisconnectGamePlatform"),
	LogoutGamePlatform("LogoutGamePlatform"),
	IsEnableGamePlatform("IsEnableGamePlatform"),
	ShowLeaderBoard("ShowLeaderBoard"),
	ShowAllLeaderBoard("ShowAllLeaderBoard"),
	SubmitScore("SubmitScore"),
	LoadCurrentPlayerLeaderboardScore("LoadCurrentPlayerLeaderboardScore"),
	ShowAchievement("ShowAchievement"),
	LoadAchievementData("LoadAchievementData"),
	SetStepsAchievementImmediate("SetStepsAchievementImmediate"),
	IncrementAchievementImmediate("IncrementAchievementImmediate"),
	UnlockAchievementImmediate("UnlockAchievementImmediate"),
	CaptureScreen("CaptureScreen"),
	GetPlayerStats("GetPlayerStats"),

	SetGameIdentifiers("SetGameIdentifiers"),
	ShowRuntimePermission("ShowRuntimePermission"),
	GetNexonSN("GetNexonSN"),
	GetNexonSNByNaverChannel("GetNexonSNByNaverChannel"),

	EventKeys("EventKeys"),
	CachedResult("CachedResult"),

	/**
	 * The semicolon ends the constant list; new codes go before it, each separated from the
	 * previous one by a comma.
	 */
	GetNgsmToken("GetNgsmToken");


	/**
	 * Set once per constant by the constructor and never null, since every constant passes a
	 * literal.
	 */
	private final String testCode;

	private NXToyIntegrationTestCode(String code) {
		this.testCode = code;
	}

	// NotDefine is reported as an empty name
	public String getName() {
		// Compared by string value, not identity, so any constant given the string "NotDefine"
		// would also report an empty name.
		if (this.testCode.equals(NotDefine.testCode)) {
			return "";
		}

		// The empty result for NotDefine is what ToyLog's plain methods pass on to loggers as the
		// code name.
		return this.testCode;
	}


}
