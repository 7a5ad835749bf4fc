package com.welletec.android.library.viewmanager;

/**
 * This class contains information about the resolution
 * of the view.
 * Here we specify the major axis (either width or height,
 * whichever is larger) and the minor axis (the smaller of
 * the two).
 *
 * This class also carries an integer telling whether the
 * view is rotated from portrait:
 * 0: the height is the major axis
 * 1: the width is the major axis (or both are equal)
 */
public class Dimensions
{

    int major;
    int minor;
    int rotationFromPortrait;

    /**
     * The default is 960 by 640 with the height as the major axis, that is portrait.
     */
    Dimensions ()
    {
        major = 960;
        minor = 640;
        rotationFromPortrait = 0;
    }

    Dimensions (int p_width, int p_height)
    {
        // Equal sides fall to the else branch, so a square view counts as rotated.
        if (p_height > p_width)
        {
            major = p_height;
            minor = p_width;
            rotationFromPortrait = 0;
        }
        else
        {
            major = p_width;
            minor = p_height;
            rotationFromPortrait = 1;
        }
    }

    Dimensions ( Dimensions other )
    {
        major = other.major;
        minor = other.minor;
        rotationFromPortrait = other.rotationFromPortrait;
    }

    // Returns true if both the major and minor axes are at least
// the given factor of the other's.
    boolean ExceedsByFactor (
            float p_factor,
            Dimensions p_other )
    {
        // Uses float division. Comparing 1920x1080 with 960x640 at factor 1.5 gives 2.0 and
        // 1.6875, so the result is true. A zero axis in p_other gives infinity or NaN rather than
        // an exception, and NaN compares false.
        if ((float)major/p_other.major >= p_factor && (float)minor/p_other.minor >= p_factor)
            return true;

        return false;
    }

} // class Dimensions
