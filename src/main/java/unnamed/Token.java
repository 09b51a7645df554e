/*
 * A bid token exposed as JSON; JsonTokenImpl holds a single key-value property.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public interface Token {
    @NonNull
    JsonObject getJsonToken();

    class JsonTokenImpl implements Token {
        private final JsonObject json = new JsonObject();

        public JsonTokenImpl(String key, String token) {
            json.addProperty(key, token);
        }

        @Override
        @NonNull
        public JsonObject getJsonToken() {
            // Returns the held object itself, so changes made by a caller alter this token.
            return json;
        }
    }
}
