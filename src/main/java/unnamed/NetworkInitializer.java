/*
 * Creates one initializer for each registered network adapter that provides an init plugin, and
 * runs each plugin's init on the thread chosen by the annotations on its init method. init looks
 * up the network's init config, falls back to an empty JsonObject, and then runs the plugin on a
 * shared executor, posts it to context.mainHandler, or runs it inline on the caller. The plugin
 * answers through the InitListener from createInitCallback, which logs errors and passes success
 * or failure to the caller's InitCallback via context.handler. The list and the executor are
 * static and shared by every instance, and finish shuts down only an executor this class created.
 */
package unnamed;

import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import by.saygames.med.LogLevel;
import by.saygames.med.annotation.RunAsync;
import by.saygames.med.annotation.RunMain;

import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class NetworkInitializer {
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 6;
    private static ExecutorService executor;
    /**
     * Built once, on the first getList call, and reused afterwards; the context passed on later
     * calls is ignored.
     */
    private static ArrayList<NetworkInitializer> instances;

    private final PluginContext context;
    private final NetworkPlugin plugin;
    /**
     * Set just before dispatch in init, and read by both timing logs.
     */
    private long initStartTime;

    public static ArrayList<NetworkInitializer> getList(PluginContext ctx) {
        if (instances == null) {
            instances = new ArrayList<>();
            for (AdapterRegistry.NetworkAdapter networkAdapter : AdapterRegistry.getAdapters()) {
                // Factories such as NetworkPlugin.NONE return null, and those adapters get no
                // initializer.
                NetworkPlugin plugin = networkAdapter.getInitFactory().create(ctx.pluginDeps);
                if (plugin != null) {
                    instances.add(new NetworkInitializer(plugin, ctx));
                }
            }
        }
        return instances;
    }

    private NetworkInitializer(NetworkPlugin plugin, PluginContext context) {
        this.context = context;
        this.plugin = plugin;
    }

    /**
     * @return {@link Network} for which this instance is plugin.
     */
    public Network getPluginNetwork() {
        return plugin.getConfig().getShared().getPluginNetwork();
    }

    /**
     * Runs init() on plugin passing callback, to which will convey
     * errors and success messages.
     */
    public void init(final InitCallback callback) {
        JsonObject initConfig = context.config.getInitConfig(plugin.getConfig().getShared().getPluginNetwork());

        if (initConfig == null) {
            // A missing config is logged only for plugins whose PluginConfig says they need one;
            // either way init continues with an empty object.
            if (needsConfiguration()) {
                context.serverLog.logError(
                        getPluginNetwork(),
                        -100,
                        String.format(
                                "Plugin for network %s requires configuration, but we got null JsonObject",
                                getPluginNetwork().toString()
                        )
                );
            }
            initConfig = new JsonObject();
        }

        final JsonObject config = initConfig;
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                NetworkPlugin.InitListener initListener = createInitCallback(callback);

                try {
                    plugin.init(config, initListener);
                }
                catch (Exception ex) {
                    // A throwing init is reported like a plugin error, with code 2 and an empty
                    // description, so the caller's onError still runs.
                    initListener.onError(2, "", ex);
                }
            }
        };

        this.initStartTime = SystemClock.elapsedRealtime();

        // RunAsync is checked first, so a method that carries both annotations runs on the
        // executor.
        if (isAsync(plugin)) {
            createExecutor().submit(initRunnable);
        }
        else if (isMainThread(plugin)) {
            context.mainHandler.post(initRunnable);
        }
        else {
            // With neither annotation, or when the init method cannot be found, init runs
            // synchronously on the caller's thread.
            initRunnable.run();
        }

        // Logged right after dispatch: for executor or main-thread plugins it measures only the
        // hand-off, and for inline plugins the whole init call.
        logAsyncInitTime();
    }

    public boolean needsAppStarted() {
        return this.plugin.getConfig().needsAppStarted();
    }

    public boolean needsConfiguration() {
        return this.plugin.getConfig().needsConfiguration();
    }

    public static void finish() {
        if (executor != null) {
            // Only the ThreadPoolExecutor built below is stored here; the common pool returned on
            // newer devices is never shut down.
            executor.shutdown();
            executor = null;
        }
    }

    private NetworkPlugin.InitListener createInitCallback(final InitCallback initCallback) {
        return new NetworkPlugin.InitListener() {
            @Override
            public void onInitialized() {
                // Success and error both reach the caller through context.handler, whichever
                // thread the plugin answered on.
                context.handler.tryDeliverImmediate(new Runnable() {
                    @Override
                    public void run() {
                        // Measures the time from dispatch to the plugin's answer, including any
                        // queueing.
                        logInitTime();
                        initCallback.onInitialized(NetworkInitializer.this);
                    }
                });
            }

            @Override
            public void onError(final int code, final String description, @Nullable Throwable exception) {
                // The log overload that carries the exception also records the plugin class name.
                if (exception == null) {
                    context.serverLog.logError(getPluginNetwork(), code, description);
                }
                else {
                    context.serverLog.logError(getPluginNetwork(),
                                               code,
                                               description,
                                               exception,
                                               plugin.getClass().getSimpleName()
                    );
                }

                context.handler.tryDeliverImmediate(new Runnable() {
                    @Override
                    public void run() {
                        logInitTime();
                        initCallback.onError(NetworkInitializer.this);
                    }
                });
            }
        };
    }

    private void logAsyncInitTime() {
        Logger.log(
                LogLevel.Info,
                String.format(
                        Locale.ENGLISH,
                        "Initialization of %s took %d ms on MedThread",
                        plugin.getConfig().getShared().getPluginNetwork().toString(), (SystemClock.elapsedRealtime() - initStartTime)
                )
        );
    }

    private void logInitTime() {
        Logger.log(
                LogLevel.Info,
                String.format(
                        Locale.ENGLISH,
                        "Initialization of %s took %d ms",
                        plugin.getConfig().getShared().getPluginNetwork().toString(), (SystemClock.elapsedRealtime() - initStartTime)
                )
        );
    }

    private boolean isAsync(NetworkPlugin plugin) {
        return hasAnnotation(plugin, RunAsync.class);
    }

    private boolean isMainThread(NetworkPlugin plugin) {
        return hasAnnotation(plugin, RunMain.class);
    }

    // The thread for init() is chosen by annotations on the plugin's init method
    private boolean hasAnnotation(NetworkPlugin plugin, Class<? extends Annotation> annotation) {
        Class<? extends NetworkPlugin> pluginClass = plugin.getClass();
        try {
            // Finds the public init(JsonObject, InitListener) by its exact parameter types, so the
            // annotation is read from the plugin class's own method.
            Method initMethod = pluginClass.getMethod("init", JsonObject.class, NetworkPlugin.InitListener.class);
            return initMethod.isAnnotationPresent(annotation);
        }
        catch (NoSuchMethodException e) {
            // A missing method counts as not annotated, which makes init run inline.
            context.serverLog.logException(e, "InitAdapter.shouldRunAsync");
            return false;
        }
    }

    private static ExecutorService createExecutor() {
        // From API level N onward, the ForkJoinPool common pool is used instead of a private
        // executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ForkJoinPool.commonPool();
        }

        if (executor == null) {
            // Created lazily and kept until finish. Because the queue is unbounded, at most three
            // threads run and further tasks wait in the queue instead of growing the pool toward
            // six.
            executor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>()
            );
        }
        return executor;
    }

    public interface InitCallback {
        void onInitialized(NetworkInitializer networkInitializer);

        void onError(NetworkInitializer networkInitializer);
    }
}
