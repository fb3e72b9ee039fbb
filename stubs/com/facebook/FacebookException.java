// Stand-in for com.facebook.FacebookException (facebook-core): a Facebook SDK failure.
package com.facebook;

public class FacebookException extends RuntimeException {
}
