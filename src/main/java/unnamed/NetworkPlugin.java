/*
 * Contract for a network's init plugin: NetworkInitializer reads getConfig and calls init with a
 * JSON config, and the plugin answers through InitListener.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public interface NetworkPlugin {
    PluginConfig getConfig();

    void init(JsonObject initConfiguration, InitListener callback);

    interface InitListener {
        void onInitialized();

        void onError(int code, String description, @Nullable Throwable exception);
    }

    /**
     * NONE always yields null, and NetworkInitializer.getList skips null plugins.
     */
    PluginFactory NONE = new PluginFactory() {
        @Override
        public NetworkPlugin create(SdkContext context) {
            return null;
        }
    };

    interface PluginFactory {
        NetworkPlugin create(SdkContext context);
    }
}
