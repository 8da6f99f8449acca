// Part of the replacement of the school's web service (stubs/server): a stand-in server for tests and the start.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/** In-memory tables of JSON rows, filled from the seed files and by the endpoints. */
public final class Db {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    /** The live list of rows; created empty if unknown. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** 1 + the highest "id" the table has held (seed included), so a deleted row's id is not reused. */
    public synchronized int nextId(String table) {
        int max = lastIds.getOrDefault(table, 0);
        for (JSONObject o : table(table)) {
            try {
                max = Math.max(max, Integer.parseInt(o.optString("id", "0")));
            } catch (NumberFormatException ignored) {
            }
        }
        lastIds.put(table, max + 1);
        return max + 1;
    }

    /** Rows whose value under key, as text, equals value. */
    public synchronized List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : table(table)) if (o.has(key) && o.opt(key).toString().equals(value)) out.add(o);
        return out;
    }

    public synchronized JSONObject find(String table, String key, String value) {
        List<JSONObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }
}
