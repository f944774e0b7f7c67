/*
 * Customer REST fetcher that adds nothing to the inherited RestUtils helpers.
 */
package com.talbedor.lib.customer.utils;

import com.talbedor.lib.token.utils.RestUtils;

public class RestFetcher extends RestUtils {

} // end-of-class RestFetcher
