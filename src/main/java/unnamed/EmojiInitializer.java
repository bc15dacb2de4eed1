/*
 * Acts as a background loader that runs its load on one short-lived worker thread, and builds a
 * component graph from a stored Context. buildComponent wires shared providers, most wrapped by
 * DoubleCheckProvider so each is created once. It hands the same store and retry instances to the
 * scheduler, the upload worker and the work factory. The static instance from getInstance is built
 * without a Context, so calling buildComponent on it throws.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiInitializer implements BackgroundLoader {
    public static EmojiInitializer instance;
    public Context context;

    public EmojiInitializer(Context context, boolean isVerbServer) {
        this.context = context;
    }

    public EmojiInitializer() {
    }

    public static EmojiInitializer getInstance() {
        if (instance == null) {
            instance = new EmojiInitializer();
        }
        return instance;
    }

    @Override
    public void initialize(LoadCallback callback) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        // Core size 0, max 1 and an unbounded deque mean tasks run one at a time on at most one
        // thread, which ends after 15 idle seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The runnable receives the executor as well as the callback.
        threadPoolExecutor.execute(new LoaderRunnable(this, callback, threadPoolExecutor, 3));
    }

    public String getLabel() {
        return ContextStrings.describe(null, context);
    }

    public RuntimeComponent buildComponent() {
        Context context2 = this.context;
        if (context2 != null) {
            RuntimeComponent component = new RuntimeComponent();
            component.executorProvider = DoubleCheckProvider.of(ExecutorFactory.INSTANCE);

            ContextInstance contextInstance = new ContextInstance(context2);
            component.contextInstance = contextInstance;
            ContextBoundFactory boundFactory = new ContextBoundFactory(15, contextInstance);
            component.registryProvider = DoubleCheckProvider.of(new RegistryFactory(contextInstance, boundFactory, 10, false));
            component.contextFactory = new ContextFactory(component.contextInstance, 1);
            // This factory is cached once through DoubleCheckProvider, while the one stored in
            // contextFactory is left unwrapped.
            ObjectProvider scopedFactory = DoubleCheckProvider.of(new ContextFactory(component.contextInstance, 0));
            ObjectProvider storeProvider = DoubleCheckProvider.of(new StoreFactory(component.contextFactory, scopedFactory, 12));
            component.storeProvider = storeProvider;

            ConfigFactory configFactory = new ConfigFactory(8);
            RetryHandler retryHandler = new RetryHandler(component.contextInstance, storeProvider, configFactory, 17);

            InsetsHolder scheduler = new InsetsHolder();
            scheduler.executorProvider = component.executorProvider;
            scheduler.registryProvider = component.registryProvider;
            scheduler.retryHandler = retryHandler;
            scheduler.storeProvider = storeProvider;
            // The same store provider also fills the guard slot here and the guard and metrics
            // slots of the upload worker.
            scheduler.guardProvider = storeProvider;

            UploadWorker uploadWorker = new UploadWorker();
            uploadWorker.contextProvider = component.contextInstance;
            uploadWorker.registryProvider = component.registryProvider;
            uploadWorker.storeProvider = storeProvider;
            uploadWorker.retryHandler = retryHandler;
            uploadWorker.executorProvider = component.executorProvider;
            uploadWorker.guardProvider = storeProvider;
            uploadWorker.metricsStoreProvider = storeProvider;

            WorkFactory workFactory = new WorkFactory(component.executorProvider, storeProvider, retryHandler, storeProvider, 11);

            // The scheduler, upload worker and work factory are combined into one RetryHandler,
            // itself cached, which serves as the runtime provider.
            component.runtimeProvider = DoubleCheckProvider.of(new RetryHandler(scheduler, uploadWorker, workFactory, 21));

            return component;
        }
        // Reached when the instance has no Context, as with the one created by getInstance.
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
    }
}
