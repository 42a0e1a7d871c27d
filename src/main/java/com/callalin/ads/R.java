package com.callalin.ads;

public final class R {
    private R() { }
}
