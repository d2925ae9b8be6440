/* Stand-in for Google Play services (not served by any registry here): only the members this app calls. */
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built with.
 */
public class Api {
}
