package in.co.cc.nsdk.model.event;

import in.co.cc.nsdk.utils.NLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSONObject that NAZARASDK.Event.event sends, e.g.
 * getNewInstance().setName("level_up").put("level", 3).build().
 */
public class EventBuilder {
    private final JSONObject mEvent = new JSONObject();

    public static EventBuilder getNewInstance() {
        return new EventBuilder();
    }

    public EventBuilder setName(String name) {
        return put("name", name);
    }

    public EventBuilder put(String key, Object value) {
        try {
            mEvent.put(key, value);
        } catch (JSONException e) {
            NLog.e("event put failed " + key + ": " + e);
        }
        return this;
    }

    public JSONObject build() {
        return mEvent;
    }
}
