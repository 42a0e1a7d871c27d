/*
 * Assigns each request tag a fixed integer code and converts integer login or SNS types into those
 * codes. Each constant passes its code to the constructor, so a code depends only on the number
 * written beside the constant and not on where the constant sits in the list. The static helpers
 * first turn the integer type into an NXToyLoginType through
 * NXToyLoginType.convertIntLoginTypeToEnumLoginType, then switch on the result and return the
 * matching tag's getValue(). The login helper falls back to the guest login code for any type it
 * does not map, while the three SNS helpers return -1.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Enum class to define Callback Request Tag
 */
public enum NXToyRequestTag
{
	/**
	 * The number in parentheses is the request code carried by value. Moving constants around
	 * keeps their codes, and nothing in the enum stops two constants from sharing a code, so new
	 * entries need a number that is not already taken.
	 */
	LoginWithNX(0), 

	GetTerms(1), 

	AgreeTerms(2), 

	Logout(3), 

	UnregisterSVC(4), 

	GetUserInfo(5), 

	CreateNPToken(6), 

	EditUserInfo(7), 

	RegisterPush(8), 

	UnregisterPush(9), 

	GetSvcInfo(10), 
	@Deprecated
	EncryptForJoinNXKWithGPlus(11),
	@Deprecated
	EncryptForNXKRealNameAuthentication(12), 

	GetFriends(13),
	
	GetBannerList(14), 

	GetNexonSN(15), 

	GetInitData(16), 

	PutCouponPin(17),	

	IncrBannerClickCount(18), 

	GetSvcInfoForCS(19),

	RecoverUser(20), 

	CheckEmailAccountRegistered(21), 
	
	EmailAccountSignUp(22), 

	EmailAccountResetPassword(23), 

	GetClientID(24), 
	
	GetPlateInfo(25), 

	GetTermsList(26), 
	
	GetGameInfo(27),

	GetNPSNs(28), 

	GetTokenList(29), 

	GameServiceScreen(30), 

	SaveTermsOfAgree(31), 

	GetCountry(32), 

	GetEmailUserInfo(33), 

	CreateMGToken(34), 

	ValidateMGToken(35), 

	@Deprecated
	GetMigrationInfo(36), 

	Migration(37), 
	
	EnterToy(38), 

	@Deprecated
	OnPush(39), 

	@Deprecated
	OffPush(40), 

	@Deprecated
	GetPolicy(41), 

	@Deprecated
	ValidatePolicy(42), 

	BannerClick(43), 

	BannerClosed(44), 
	
	EndingBannerClick(45),

	EndingBannerExit(46),

	EndingBannerClosed(47),
	
	RequestPermissions(48), 
	
	GetPromotion(49),
	
	ShowPromotion(50),
	
	RecvRemoteNotification(51),

	ShowNotice(52),
	
	GetAdId(53),

	PromotionMeta(54),
	
	PromotionPid(55),

	WebShop(56),
	

	GetPushPolicy(57),

	SetPushPolicy(58),

	ShowPushMenu(59),


	@Deprecated
	ShowPushNSMSSetting(60),
	
	GetSmsEnabled(61),

	GetPolicyList(62),

	PutPhoneNumberPolicy(63),
	
	GetPhoneNumberPolicy(64), 

	DeletePhoneNumberPolicy(65), 

	PutEmailPolicy(66), 

	GetEmailPolicy(67), 

	DeleteEmailPolicy(68), 

	PutFundsSettlementPolicy(69), 

	GetFundsSettlementPolicy(70), 

	RegisterFbBizToken(71), 

	AgreeTermsWithoutUpdateToyToken(72),
	
	SetupSecondPassword(73),

	VerifySecondPassword(74),

	GetSecondPasswordInfo(75),

	RegisterSecondPassword(76),

	UnregisterSecondPassword(77),

	ResetSecondPassword(78),

	SetSecondPassword(79),

	SendSecondPasswordRegisteredEmail(80),


	ShowToday(81),

	ShowOfferwall(82),

	CloseWeb(83),

	SchemeAction(84),
	
	InAppWebView(85),

	DisplayPromotion(86),

	/**
	 * The numbers jump from 86 to 90 here, so no constant uses 87 to 89; gaps like this (also 109
	 * and 113 to 119) mean the code cannot serve as an index into values().
	 */
	ShowCustomWeb(90),
	
	CloseCustomWeb(91),
	
	GoCustomWebUrl(92),

	ArenaSignUp(93),
	
	ArenaVerifyCodeForSignUp(94),
	
	ArenaResendVerificationCodeForSignUp(95),
	
	ArenaSendVerificationCodeForResetPassword(96),
	
	ArenaVerifyCodeForResetPassword(97),
	
	ArenaSendEmailForUnprotectNUser(98),
	
	ArenaVerifyUnprotectNUser(99),
	
	ArenaSendResetPasswordForSUser(100),
	
	UnregisterNexonMembership(101),

	GetNexonUserStatus(102),
	
	GetEncryptTokenByNexonSN(103),
	
	GetJoinServiceListByNpsn(104),

	GetPublicIP(105),

    GetUserSecurityInfo(106),
	
	VerifyRealNameForNexonMembership(107),

	RequestAppTrackingPermission(108),

	GetTwitchPrimeOffers(110),

	VerifyTwitchPrimeMembership(111),

	NotifyTwitchPrimeReward(112),
	
	OtpAuthentication(120),

	//WebView
	ShowCommunity(200),

	//EveResource
	ShowEve(400),

	RegisterEveRedDot(401),

	SetGameMetaInfo(500),

	GetGameMetaInfo(501),

	GetGameMetaInfoListByNpsns(502),

	DeleteGameMetaInfo(503),

	/**
	 * None of the helpers below returns this tag; when they find no match they give the guest
	 * login code or -1 instead.
	 */
	@Deprecated
	UNKNOWN_RequestTag(1004),

	/* Openapi */
	ShowAccountMenu(5000),
	
	@Deprecated
	IsNewGCID(5001),
	@Deprecated
	LinkGCIDToNPSN(5002),
	@Deprecated
	LoginWithGCID(5003),
	@Deprecated
	CreateMGTokenForGcid(5004),
	@Deprecated
	ValidateMGTokenForGcid(5005),
	@Deprecated
	MigrationForGcid(5006),
	@Deprecated
	RecoverUserWithGcid(5007),
	
	GetNPSN(6000),
	
	GetNpsnWithTwitter(6001),
	GetNpsnWithEmail(6002),
	GetNpsnWithNaverChannel(6004), 
	GetNpsnWithGPlus(6005),
	GetNpsnWithFB(6006),
	GetNpsnWithGuest(6007),
	GetNpsnWithNX(6008),
	GetNpsnWithNXOneId(6009),
	GetNpsnWithNaver(6010),

	GetNexonSNByNaverChannel(6104),
	GetNexonSNByMembershipId(6105),

	/**
	 * The SNS codes come in blocks: connect starts at 7000, disconnect at 7050, user info at 7100.
	 * Within each block, the Facebook, Twitter and Amazon tags are the ones the static helpers at
	 * the end of this enum hand out.
	 */
	SNSConnect(7000),
	
	SNSConnectWithFacebook(7001),
	
	SNSConnectWithTwitter(7002),
	
	SNSConnectWithGPlus(7003),

	SNSConnectWithAmazon(7004),

	SNSDisconnect(7050),
	
	SNSDisconnectWithFacebook(7051),
	
	SNSDisconnectWithTwitter(7052),
	
	SNSDisconnectWithGPlus(7053),

	SNSDisconnectWithAmazon(7054),

	SNSGetUserInfoWithFacebook(7100),

	SNSGetUserInfoWithTwitter(7101),

	SNSGetUserInfoWithGPlus(7102),

	SNSGetUserInfoWithAmazon(7103),
	
	GetSnsConnectionStatus(7200),
	
	PostFacebook(7300),
	
	PostImageFacebook(7301),
	
	PostGooglePlus(7302),
	
	PostImageGooglePlus(7303),
	
	FetchDeferredAppLink(7400),
	
	AppInviteFacebook(7401),
	
	ShareFacebook(7402),
	
	ShareImageFacebook(7403),
	
	Share(7450),
	
	DataBackup(7500),
	
	DataRestore(7501),

	PlateButtonClick(7600),
	
	PlateClosed(7601),
	
	//Google Player Services
	LinkPaidGoogleAccount(8000),

	CheckPaidGoogleAccount(8001),

	LoadAchievementData(8002),

	IncrementAchievementImmediate(8003),

	UnlockAchievementImmediate(8004),

	SetStepsAchievementImmediate(8005),

	SubmitScoreImmediate(8006),
	
	LoadCurrentPlayerScore(8007),
	
	ConnectGamePlatform(8008),
	
	DisconnectGamePlatform(8009),

	@Deprecated
	ScreenCapture(8010),

	GetPlayerStats(8011),
	
	LogoutGamePlatform(8012),


	/*  KakaoTalkSDK */
	/*  Connection */
	ConnectKakao(8100),
	
	/*  Disconnection */
	DisconnectKakao(8101),
	
	/*  Connection Status */
	GetKakaoConnectionStatus(8102),
	
	/*  UserProfile */
	GetKakaoUserInfo(8103),
	
	/*  Friend List */
	GetKakaoFriends(8104),
	
	/*  Invitable Friend List */
	GetKakaoInvitableFriends(8105),
	
	/*  Message Send */
	SendKakaoInviteMessage(8106),
	
	/*  Show Message Settings */
	ShowKakaoMessageSettings(8107),
	
	/*  Create Guild Chat Room */
	CreateKakaoGuildChat(8108),
	
	/*  Join Into Guild Chat Room */
	JoinKakaoGuildChat(8109),
	
	/*  Leave Guild Chat Room */
	LeaveKakaoGuildChat(8110),
	
	/*  Delete Guild Chat Room */
	DeleteKakaoGuildChat(8111),
	
	/*  Update Guild Chat Profile */
	UpdateKakaoGuildChatProfile(8112),
	
	/*  Send Guild Chat Feed Message */
	SendKakaoGuildChatFeedMessage(8113),
	
	/*  Send Guild Chat Template */
	SendKakaoGuildChatTemplateMessage(8114),
	
	/*  Remove User From Chat Room */
	RemoveKakaoGuildChatUser(8115),
	
	/*  Open KakaoTalk Chat List Tab */
	OpenKakaoTalkChattingTab(8116),
	

	/* Login */
	Login(9000),
	/**
	 * After the base 9000 code, the login codes count down from 9999 as entries are added, and
	 * several of them are targets of getCodeFromLoginType.
	 */
	LoginWithNexonSN(9001),
	LoginWithMapleUniverse(9979),
	LoginWithLine(9980),
	LoginWithNXJapan(9981),
	LoginWithApple(9982),
	LoginWithNXArena(9983),
	
	@Deprecated
	LoginWithVKontakte(9984),
	@Deprecated
	LoginWithGameCenter(9985),
	
	@Deprecated
	LoginWithNXNet(9987),
	LoginWithPlayPark(9988),
	LoginWithMapleId(9989),
	LoginWithNXOneId(9990),
	LoginWithNaver(9991), 
	LoginWithTwitter(9992),
	LoginWithEmail(9993),
	LoginWithNaverChannel(9995), 
	LoginWithKakao(9996), 
	LoginWithGoogleSignIn(9997), 
	LoginWithFB(9998),
	LoginWithGuest(9999),
		
	/**
	 * This code comes right after the 9999 guest login code, so the whole login block stays
	 * between 9000 and 10000.
	 */
	GetLoginType(10000),
	
	/* IAP */
	BillingPayment(20000),
	BillingFinish(20001),
	BillingRestore(20002),
	BillingRequestProduct(20003),
	BillingCheckPurchasableItem(20004),
	BillingStoreFetchPromotionOrder(20100),
	BillingStoreUpdatePromotionOrder(20101),
	BillingStoreFetchPromotionVisibility(20102),
	BillingStoreUpdatePromotionVisibility(20103),
	/**
	 * The semicolon after this last constant ends the constant list, which the field and
	 * constructor below require.
	 */
	BillingStorePreOrderReward(20200)
	;

	/**
	 * It is public and final, so callers may read it directly; getValue returns the same number.
	 */
	public final int value;

	private NXToyRequestTag(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return this.value;
	}
	
	/**
	 * Turns an integer login type into the code of the matching login request tag. No result is
	 * ever -1, because any type without a case falls back to the guest code. For example, a type
	 * that converts to LoginTypeFaceBook gives 9998, and one that converts to LoginTypeAmazon has
	 * no case here and so gives 9999.
	 */
	public static int getCodeFromLoginType(final int loginType)
    {
    	NXToyLoginType enumLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType);
		// -1 marks "no case matched", and the check after the switch relies on it; no constant in
		// this enum has -1 as its code.
		int requestCode = -1;
		
		// If the conversion ever returned null, switching on it would throw NullPointerException
		// before any fallback is reached.
		switch (enumLoginType)
		{
		case LoginTypeFaceBook:
			requestCode = NXToyRequestTag.LoginWithFB.getValue();
			break;
		case LoginTypeGoogle:
			requestCode = NXToyRequestTag.LoginWithGoogleSignIn.getValue();
			break;
		case LoginTypeGuest:
			requestCode = NXToyRequestTag.LoginWithGuest.getValue();
			break;
		// This type maps to code 0, not to a code in the 9000 login block.
		case LoginTypeNXCom:
			requestCode = NXToyRequestTag.LoginWithNX.getValue();
			break;
		case LoginTypeKakao:
			requestCode = NXToyRequestTag.LoginWithKakao.getValue();
			break;
		case LoginTypeEmail:
			requestCode = NXToyRequestTag.LoginWithEmail.getValue();
			break;
		case LoginTypeTwitter:
			requestCode = NXToyRequestTag.LoginWithTwitter.getValue();
			break;
		case LoginTypeNaverChannel:
			requestCode = NXToyRequestTag.LoginWithNaverChannel.getValue();
			break;
		case LoginTypeNaver:
			requestCode = NXToyRequestTag.LoginWithNaver.getValue();
			break;
		case LoginTypeNXOneId:
			requestCode = NXToyRequestTag.LoginWithNXOneId.getValue();
			break;
		case LoginTypeMapleId:
			requestCode = NXToyRequestTag.LoginWithMapleId.getValue();
			break;
		case LoginTypePlayPark:
			requestCode = NXToyRequestTag.LoginWithPlayPark.getValue();
			break;
		// Deprecated tags are still returned here, so removing one of them would break this
		// mapping.
		case LoginTypeNXNet:
			requestCode = NXToyRequestTag.LoginWithNXNet.getValue();
			break;
		case LoginTypeGameCenter:
			requestCode = NXToyRequestTag.LoginWithGameCenter.getValue();
			break;
		case LoginTypeVKontakte:
			requestCode = NXToyRequestTag.LoginWithVKontakte.getValue();
			break;
		case LoginTypeNXArena:
			requestCode = NXToyRequestTag.LoginWithNXArena.getValue();
			break;
		case LoginTypeApple:
			requestCode = NXToyRequestTag.LoginWithApple.getValue();
			break;
		case LoginTypeNXJapan:
			requestCode = NXToyRequestTag.LoginWithNXJapan.getValue();
			break;
		case LoginTypeLine:
			requestCode = NXToyRequestTag.LoginWithLine.getValue();
			break;
		case LoginTypeMapleUniverse:
			requestCode = NXToyRequestTag.LoginWithMapleUniverse.getValue();
			break;
		// Types that are listed nowhere above, such as the Amazon type, leave requestCode at -1.
		default:
			break;
		}
		
		// defaultValue is Guest LoginType;
		if (requestCode == -1) 
		{
			// Substituting the guest code means callers cannot tell an unmapped type from a real
			// guest login by the result alone.
			requestCode = NXToyRequestTag.LoginWithGuest.getValue();
		}
    	return requestCode;
    }
	
	/**
	 * Maps an integer SNS type to a disconnect request code, handling only three types. Every
	 * other type returns -1 and, unlike the login helper, has no fallback, so callers must check
	 * for -1 before using the code. For example, the Twitter type gives 7052.
	 */
	public static int getSNSDisconnectCodeFromSnsType(final int snsType)
	{
		NXToyLoginType enumSnsType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType);
		int requestCode = -1;
		
		switch(enumSnsType)
		{
		case LoginTypeFaceBook:
			requestCode = NXToyRequestTag.SNSDisconnectWithFacebook.getValue();
			break;
		case LoginTypeTwitter:
			requestCode = NXToyRequestTag.SNSDisconnectWithTwitter.getValue();
			break;
		case LoginTypeAmazon:
			requestCode = NXToyRequestTag.SNSDisconnectWithAmazon.getValue();
			break;	
		default:
			break;
		}
		
		// This is -1 when none of the three cases matched.
		return requestCode;
	}
		
	/**
	 * Follows the same pattern as the disconnect helper but picks from the 7000 connect block. For
	 * example, the Amazon type gives 7004, and any type outside the three cases gives -1.
	 */
	public static int getSnsConnectCodeFromSnsType(final int snsType)
	{
		NXToyLoginType enumSnsType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType);
		
		int requestCode = -1;
		switch (enumSnsType)
		{
		case LoginTypeFaceBook:
			requestCode = NXToyRequestTag.SNSConnectWithFacebook.getValue();
			break;
		case LoginTypeTwitter:
			requestCode = NXToyRequestTag.SNSConnectWithTwitter.getValue();
			break;
		case LoginTypeAmazon:
			requestCode = NXToyRequestTag.SNSConnectWithAmazon.getValue();
			break;
		default:
			break;
		}
		
		return requestCode;
		}
	/**
	 * Picks from the 7100 user-info block, using the same three types and the same -1 result for
	 * any other type. For example, the Facebook type gives 7100.
	 */
	public static int getSnsUserInfoCodeFromSnsType(final int snsType)
	{
		NXToyLoginType enumSnsType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType);
		
		int requestCode = -1;
		switch (enumSnsType)
		{
		case LoginTypeFaceBook:
			requestCode = NXToyRequestTag.SNSGetUserInfoWithFacebook.getValue();
			break;
		case LoginTypeTwitter:
			requestCode = NXToyRequestTag.SNSGetUserInfoWithTwitter.getValue();
			break;
		case LoginTypeAmazon:
				requestCode = NXToyRequestTag.SNSGetUserInfoWithAmazon.getValue();
				break;
		default:
			break;
		}
		
		// Callers must treat -1 as "unsupported type", because no constant carries that code.
		return requestCode;
	}
}
