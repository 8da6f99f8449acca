// Part of the replacement of the school's web service (stubs/server): a stand-in server for tests and the start.
package stubserver;

/** One endpoint: returns a String, JSONObject or JSONArray, written as the 200 response body. */
public interface Handler {
    Object handle(Req r) throws Exception;
}
