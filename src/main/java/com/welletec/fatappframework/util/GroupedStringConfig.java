package com.welletec.fatappframework.util;

import androidx.annotation.Nullable;

import com.welletec.fatappframework.FatAppProcess;

/**
 * An immutable configuration made up of a group of strings, plus whether it is enabled.
 */
public abstract class GroupedStringConfig {
    public final boolean mEnabled;

    protected GroupedStringConfig(final boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Indicates whether this configuration is the same as another one.
     *
     * @param that The object to compare against
     * @return Whether both objects have the same enabled state.
     */
    protected boolean sameAs(final GroupedStringConfig that) {
        return mEnabled == that.mEnabled;
    }

    /**
     * Checks for string equivalence, treating two null strings as equivalent.
     *
     * @param firstString The first string.
     * @param secondString The second string.
     * @return Whether {@code firstString} is equivalent to {@code secondString}; true if both are null, false if only
     *          one is null.
     */
    protected static boolean equivalentNeitherEmpty(final String firstString, final String secondString) {

        // Only null is special-cased; two empty strings still compare as equivalent.
        if (firstString == null) {
            return secondString == null;
        }

        if (secondString == null) {
            return false;
        }

        return firstString.equals(secondString);
    }

    /**
     * Gets the native config string at the given index, unless it is empty.
     *
     * @param code The index of the string to retrieve.
     * @return The native config string at the given index, or null if it is empty.
     */
    @Nullable
    protected static String getNativeConfigStringUnlessEmpty(final int code) {
        final FatAppProcess process = FatAppProcess.getInstance();
        final String nativeString = process.getNativeConfigString(code);

        // Mapping empty to null lets two absent values compare equal under equivalentNeitherEmpty.
        // The native string must not be null, since isEmpty is called on it directly.
        return nativeString.isEmpty() ? null : nativeString;
    }
}
