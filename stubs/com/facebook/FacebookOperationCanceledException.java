// Stand-in for the Facebook SDK 3: the user cancelled the sign-in.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
