/*
 * Package flags; SYSTEM_LOGGINGS is false whatever DEBUG_MODE holds.
 */
package fenrovio.edu.framework;

class DEFrameworkParams {
    private static final boolean DEBUG_MODE = false;
    public static final boolean SYSTEM_LOGGINGS = DEBUG_MODE && false;

}
