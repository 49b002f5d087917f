// Stand-in for JsonPath under its shortened name: hands on to the real JsonPath; results print as JSON.
package com.b.a;

import com.jayway.jsonpath.JsonPath;

public class g {
    public static Object a(String json, String path) {
        return JsonPath.read(json, path);
    }
}
