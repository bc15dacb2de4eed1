package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in insertion order. put, add and addParam take the value first and the key
 * second.
 */
public final class RequestParams extends LinkedHashMap<String, String> {

    public RequestParams() {
    }

    public RequestParams(Map map) {
        super(map);
    }

    @Override
    public String put(String value, String key) {
        return super.put(key, value);
    }

    public RequestParams add(String value, String key) {
        put(value, key);
        return this;
    }

    public RequestParams addParam(String value, String key) {
        return add(value, key);
    }
}
