// Stand-in for commons-io's FilenameUtils under its shortened name: hands on to the real one.
package org.a.a.a;

import org.apache.commons.io.FilenameUtils;

public class b_2 {
    public static String d(String path) {
        return FilenameUtils.getName(path);
    }
}
