package com.quaretec.marvel;

public final class BuildConfig {
}
