/*
 * Collects event fields in one JSONObject and hands out that same object from build. Setters
 * called after build still change the object already returned.
 */
package in.co.cc.nsdk.model.event;

import in.co.cc.nsdk.utils.NLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSONObject that NAZARASDK.Event.event sends, e.g.
 * getNewInstance().setName("level_up").build().
 */
public class EventBuilder {
    private final JSONObject mEvent = new JSONObject();

    public static EventBuilder getNewInstance() {
        return new EventBuilder();
    }

    public EventBuilder setName(String name) {
        try {
            // Passing a null name removes the key instead of storing null.
            mEvent.put("name", name);
        } catch (JSONException e) {
            NLog.e("event name failed " + e);
        }
        return this;
    }

    public JSONObject build() {
        return mEvent;
    }
}
