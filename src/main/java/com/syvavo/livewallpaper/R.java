package com.syvavo.livewallpaper;

public final class R {
}
