/*
 * Maps integer login-type codes to enum constants and classifies them.
 * convertIntLoginTypeToEnumLoginType scans the constants with Compare, and both static predicates
 * build on it. Any unknown code therefore behaves like LoginTypeNotLogined (-1).
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyLoginType
{
	// 비로그인
	LoginTypeNotLogined(-1),
	
	LoginTypeDefault(0),
	LoginTypeNXCom(1),
	// 네이버
	LoginTypeNaverChannel(3),
	// 이메일로그인
	LoginTypeEmail(4),
	// OneID
	LoginTypeNXOneId(6),
	LoginTypeMapleId(7),
	// Deprecated
	@Deprecated
	LoginTypeNXNet(8),
	// NXJAPAN
	LoginTypeNXJapan(9),
	LoginTypeMapleUniverse(10),
	
	// 페이스북
	LoginTypeFaceBook(101),
	// 트위터
	LoginTypeTwitter(102),
	// 구글
	LoginTypeGoogle(103),
	// 네이버
	LoginTypeNaver(104),
	LoginTypeNXArena(107),
	// 애플
	LoginTypeApple(110),
	// 카카오
	LoginTypeKakao(9001),
	// 플레이파크
	LoginTypePlayPark(9002),
	// 라인
	LoginTypeLine(9003),
	// Deprecated
	@Deprecated
	LoginTypeVKontakte(9004),
	// 아마존
	LoginTypeAmazon(9005),
	
	// 게임 센터
	LoginTypeGameCenter(9998),
	// 게스트 로그인
	LoginTypeGuest(9999);
	
	public final int value;
	
	NXToyLoginType(int value)
	{
		this.value = value;
	}
	
	/**
	 * Linear scan of values(); the codes are distinct, so at most one matches. For example, 103
	 * gives LoginTypeGoogle, while 5 matches nothing and yields LoginTypeNotLogined.
	 */
	public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int intLoginType)
	{
		for (NXToyLoginType loginType : NXToyLoginType.values())
		{
			if (loginType.Compare(intLoginType))
			{
				return loginType;
			}
		}
		return NXToyLoginType.LoginTypeNotLogined;
	}
	
	/**
	 * Returns false for -1, 0, 9999 and any unknown code, and true for every other constant,
	 * deprecated ones included.
	 */
	public static boolean isMainProviderType(int intLoginType)
	{
		boolean isMainProviderType = true;
		NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(intLoginType);
		switch (loginType)
		{
			case LoginTypeNotLogined:
			case LoginTypeDefault:
			case LoginTypeGuest:
				isMainProviderType = false;
				break;
			default:
				break;
		}
		return isMainProviderType;
	}
	
	public static boolean isValidLoginType(int intLoginType)
	{
		NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(intLoginType);
		
		// Default, VKontakte and Amazon are not listed, so they return false, as do NotLogined and
		// unknown codes; the deprecated NXNet still returns true.
		switch (loginType)
		{
			case LoginTypeGuest:
			case LoginTypeNXCom:
			case LoginTypeNaverChannel:
			case LoginTypeEmail:
			case LoginTypeNXOneId:
			case LoginTypeMapleId:
			case LoginTypeNXNet:
			case LoginTypeFaceBook:
			case LoginTypeTwitter:
			case LoginTypeGoogle:
			case LoginTypeNaver:
			case LoginTypeKakao:
			case LoginTypePlayPark:
			case LoginTypeGameCenter:
			case LoginTypeNXArena:
			case LoginTypeApple:
			case LoginTypeNXJapan:
			case LoginTypeLine:
			case LoginTypeMapleUniverse:
				return true;
			default:
				return false;
		}
	}
	
	public boolean Compare(int value)
	{
		return this.value == value;
	}
	
	public int getValue()
	{
		return value;
	}
}
