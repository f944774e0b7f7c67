package com.talbedor.lib.customer;

/**
 * Holds no members or methods.
 */
public class SyvavoCustomer {
} // end-of-class SyvavoCustomer
