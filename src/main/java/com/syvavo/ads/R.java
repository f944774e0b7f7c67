package com.syvavo.ads;

public final class R {
}
