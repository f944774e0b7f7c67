package com.talbedor.lib.billing;

/**
 * Holds no members or methods.
 */
public class SyvavoBilling {
} // end-of-class SyvavoBilling
