/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileIO {
    /** fileName is taken under the external storage root. */
    InputStream readFile(String fileName) throws IOException;

    OutputStream writeFile(String fileName) throws IOException;
}
