package com.callalin.core;

/**
 * NXToy 버전정보를 제공하는 클래스 입니다.
 */
public class NXToyVersion {
    /**
     * SDK version string, exposed as a compile-time constant.
     */
    public static final String VERSION = "1.5.71";
}
