// Stand-in for commons-io's IOUtils under its shortened name: hands on to the real IOUtils.
package org.a.a.a;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class c {
    public static String a(InputStream input, Charset charset) throws IOException {
        return IOUtils.toString(input, charset);
    }

    public static String a(InputStream input, String charset) throws IOException {
        return IOUtils.toString(input, charset);
    }

    public static byte[] b(InputStream input) throws IOException {
        return IOUtils.toByteArray(input);
    }

    public static int a(InputStream input, OutputStream output) throws IOException {
        return IOUtils.copy(input, output);
    }

    public static void a(InputStream input) {
        IOUtils.closeQuietly(input);
    }
}
