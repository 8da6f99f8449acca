package stubserver;

/** One endpoint: returns a String, JSONObject or JSONArray, written as the 200 response body. */
public interface Handler {
    Object handle(Req r) throws Exception;
}
