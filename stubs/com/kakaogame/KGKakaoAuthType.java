// Stand-in for the Kakao game SDK (com.kakaogame, not served): where the Kakao login is done.
package com.kakaogame;

public enum KGKakaoAuthType {
    KakaoTalk,
    KakaoAccount,
    KakaoAllType
}
