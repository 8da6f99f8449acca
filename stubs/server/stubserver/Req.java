// Part of the replacement of the school's web service (stubs/server): a stand-in server for tests and the start.
package stubserver;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: its path and its parameters, query string and form body merged (the body wins). */
public final class Req {
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();

    Req(String path, String query, String body) throws Exception {
        this.path = path;
        parse(query);
        parse(body);
    }

    private void parse(String s) throws Exception {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** The parameter's value, "" if absent. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }
}
