/*
 * Stand-in for the Facebook Android SDK's DialogError: a failed sign-in dialog.
 */
package com.facebook.android;

/**
 * Carries no message, error code or failing URL, unlike the SDK's, whose constructor takes all
 * three.
 */
public class DialogError extends Throwable {
}
