/*
 * Precompiled patterns for tweet text: mentions, hashtags, whitespace, non-word characters and
 * dots.
 */
package com.syvavo.livewallpaper.utils;

import java.util.regex.Pattern;

/**
 * Some helpful regular expressions to parse Tweets.
 */
public class TwitterUtils {

    public final static Pattern mentionPattern = Pattern.compile("@([A-Za-z0-9_]+)");
    /**
     * A hashtag needs at least one letter, so #123 doesn't match while #123abc does.
     */
    public final static Pattern hashtagPattern = Pattern.compile("#([0-9]*[A-Za-z]+[A-Za-z0-9]*)");
    public final static Pattern whitespacePattern = Pattern.compile("\\s");
    public final static Pattern nonWordPattern = Pattern.compile("[\\s\\W]");
    public final static Pattern dotPattern = Pattern.compile("\\.");

}
