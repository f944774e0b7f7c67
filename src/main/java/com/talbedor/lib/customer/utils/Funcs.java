/*
 * Utility class for the customer package that declares no members.
 */
package com.talbedor.lib.customer.utils;

public class Funcs {
}
