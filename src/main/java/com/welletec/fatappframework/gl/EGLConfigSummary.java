/*
 * Holds an immutable summary of an EGL framebuffer config: six bit sizes plus the OpenGL ES client
 * version as 1, 2 or 3. A summary is built from explicit values, by querying a live config through
 * EGL10, or by parsing a key-value attribute list, and toAttributes writes it back in that list
 * form. Query and parse reduce the renderable-type mask the same way, ES3 bit before ES2 bit, so
 * rebuilding from toAttributes output keeps every field when clientVersion is 1, 2 or 3.
 */
package com.welletec.fatappframework.gl;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EGLConfigSummary {

    /**
     * Renderable-type mask bits; only toAttributes writes the ES bit, while reading checks ES3,
     * then ES2, and treats anything else as version 1.
     */
    private static final int EGL_OPENGL_ES_BIT = 1;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT_KHR = 64;

    public final int redBits;
    public final int greenBits;
    public final int blueBits;
    public final int alphaBits;
    public final int depthBits;
    public final int stencilBits;

    // 1, 2 or 3
    public final int clientVersion;

    /**
     * Stores the values as given with no range check, so a clientVersion outside 1 to 3 is kept
     * until toAttributes maps it to a mask bit.
     */
    public EGLConfigSummary(int redBits, int greenBits, int blueBits,
                            int alphaBits, int depthBits, int stencilBits, int clientVersion) {

        this.redBits = redBits;
        this.greenBits = greenBits;
        this.blueBits = blueBits;
        this.alphaBits = alphaBits;
        this.depthBits = depthBits;
        this.stencilBits = stencilBits;

        this.clientVersion = clientVersion;
    }

    /**
     * Queries seven attributes of config on display, one eglGetConfigAttrib call each, then
     * derives clientVersion from the renderable-type mask.
     */
    public EGLConfigSummary(final EGL10 egl, final EGLDisplay display, final EGLConfig config) {

        // Each attribute gets its own zeroed array so a failed query yields 0
        final int [] redValue = new int[] {0};
        final int [] greenValue = new int[] {0};
        final int [] blueValue = new int[] {0};
        final int [] alphaValue = new int[] {0};
        final int [] depthValue = new int[] {0};
        final int [] stencilValue = new int[] {0};
        final int [] clientValue = new int[] {0};

        egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, redValue);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, greenValue);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, blueValue);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, alphaValue);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, depthValue);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, stencilValue);
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, clientValue);

        redBits = redValue[0];
        greenBits = greenValue[0];
        blueBits = blueValue[0];
        alphaBits = alphaValue[0];
        depthBits = depthValue[0];
        stencilBits = stencilValue[0];

        final int client = clientValue[0];

        // ES3 is tested first, so a mask with both ES2 and ES3 bits gives 3; a mask with neither,
        // including 0 from a failed query, gives 1.
        if ((client & EGL_OPENGL_ES3_BIT_KHR) != 0) {
            clientVersion = 3;
        } else if ((client & EGL_OPENGL_ES2_BIT) != 0) {
            clientVersion = 2;
        } else {
            clientVersion = 1;
        }

    }

    /**
     * Walks attribs as key-value pairs, keeping the last value seen for each known key and
     * skipping unknown keys; keys absent from the list leave 0 bits and version 1, so an empty
     * array gives all zeros and version 1.
     */
    public static EGLConfigSummary fromAttributes(final int [] attribs) {

        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        int depth = 0;
        int stencil = 0;
        int clientVersion = 1;

        for (int i = 0; i < attribs.length; i += 2) {
            switch (attribs[i]) {
                case EGL10.EGL_RED_SIZE:
                    red = attribs[i + 1];
                    break;
                case EGL10.EGL_GREEN_SIZE:
                    green = attribs[i + 1];
                    break;
                case EGL10.EGL_BLUE_SIZE:
                    blue = attribs[i + 1];
                    break;
                case EGL10.EGL_ALPHA_SIZE:
                    alpha = attribs[i + 1];
                    break;
                case EGL10.EGL_DEPTH_SIZE:
                    depth = attribs[i + 1];
                    break;
                case EGL10.EGL_STENCIL_SIZE:
                    stencil = attribs[i + 1];
                    break;
                case EGL10.EGL_RENDERABLE_TYPE:
                    final int client = attribs[i + 1];
                    // A value with neither bit set leaves clientVersion at its default of 1.
                    if ((client & EGL_OPENGL_ES3_BIT_KHR) != 0) {
                        clientVersion = 3;
                    } else if ((client & EGL_OPENGL_ES2_BIT) != 0) {
                        clientVersion = 2;
                    }
                    break;
                case EGL10.EGL_NONE:
                    // Setting i to the length makes the loop test fail after i += 2, so pairs
                    // after EGL_NONE are ignored.
                    i = attribs.length;
                    break;
            }
        }

        return new EGLConfigSummary(red, green, blue, alpha, depth, stencil, clientVersion);
    }

    /**
     * Emits the fields as an EGL_NONE-terminated key-value list; clientVersion 3 or more becomes
     * the ES3 bit, 2 the ES2 bit, anything lower the ES bit, so 0 reads back as 1.
     */
    public int [] toAttributes() {
        return new int [] {
            EGL10.EGL_RED_SIZE, redBits,
            EGL10.EGL_GREEN_SIZE, greenBits,
            EGL10.EGL_BLUE_SIZE, blueBits,
            EGL10.EGL_ALPHA_SIZE, alphaBits,
            EGL10.EGL_DEPTH_SIZE, depthBits,
            EGL10.EGL_STENCIL_SIZE, stencilBits,
            EGL10.EGL_RENDERABLE_TYPE, clientVersion > 1 ? (clientVersion > 2 ? EGL_OPENGL_ES3_BIT_KHR : EGL_OPENGL_ES2_BIT) : EGL_OPENGL_ES_BIT,
            EGL10.EGL_NONE
        };
    }

    @NonNull
    @Override
    public String toString() {
        // For 8-bit colour, 24 depth, 8 stencil and ES3 this yields "{ R 8 G 8 B 8 A 8 D 24 S 8
        // CLIENT 3}".
        return "{"
                + " R " + redBits
                + " G " + greenBits
                + " B " + blueBits
                + " A " + alphaBits
                + " D " + depthBits
                + " S " + stencilBits
                + " CLIENT " + clientVersion
                + "}";
    }
}
