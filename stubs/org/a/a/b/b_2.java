// Stand-in for commons-lang3's StringUtils under its shortened name: hands on to the real one.
package org.a.a.b;

import org.apache.commons.lang3.StringUtils;

public class b_2 {
    public static String a(Iterable<?> items, String separator) {
        return StringUtils.join(items, separator);
    }
}
