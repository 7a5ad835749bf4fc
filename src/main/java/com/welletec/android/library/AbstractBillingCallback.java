/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.welletec.android.library;

public abstract class AbstractBillingCallback {
}
