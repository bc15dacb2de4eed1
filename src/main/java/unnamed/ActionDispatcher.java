package unnamed;

import android.animation.Animator;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.TabFragment;
import com.garralia.android.fvcore.FVNetClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One object serving several callback interfaces. target and argument are cast differently in each
 * method, and kind only selects the branch in execute.
 */
public final class ActionDispatcher implements MenuItemSelectListener, DatabaseFunction, TutorialStepListener, CriticalSection, CancelListener {
    public final Object target;
    public final Object argument;
    public final int kind;

    public ActionDispatcher(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public boolean onItemSelected(MenuItem menuItem) {
        TabFragment mainActivity = (TabFragment) this.target;
        NavigationController drawerLayout = (NavigationController) this.argument;

        Checks.requireNotNull(mainActivity.activity);

        final int menuItemId = menuItem.getItemId();

        boolean fetchAccountInfo = menuItemId == TabFragment.Tab.getId(TabFragment.Tab.Purchase) ||
                menuItemId == TabFragment.Tab.getId(TabFragment.Tab.Mine);


        if (fetchAccountInfo) {
            MainActivity activity = mainActivity.activity;
            // Sync runs only when no login sync is in flight and more than 5 s have passed. abs
            // keeps a clock set backwards from blocking it.
            if (activity.loginSyncRequestId == 0) {
                final long currentTime = System.currentTimeMillis();
                long passedTime = Math.abs(currentTime - AppConfig.getLongPref("LastRefreshLoginSyncTime", 0));
                final long DIFF_MILLI_SECONDS = 5000;//5s
                if (passedTime > DIFF_MILLI_SECONDS) {
                    // The timestamp is stored before the request, so quick repeated tab switches
                    // see the new time.
                    AppConfig.setLongPref("LastRefreshLoginSyncTime", currentTime);
                    activity.loginSyncRequestId = FVNetClient.Instance().appApiLoginSync(activity, "refresh");
                }

            }
        }

        return NavigationHelper.onNavDestinationSelected(menuItem, drawerLayout);
    }

    @Override
    public Object apply(Object input) {
        TaskQueue queue = (TaskQueue) this.target;
        EventContext context = (EventContext) this.argument;
        SQLiteDatabase db = (SQLiteDatabase) input;
        StoreConfig config = queue.config;
        // Loads up to loadBatchSize events for the context's priority first. The rest is filled
        // from other priorities in EventPriority order, stopping once the batch is full.
        List<PersistedEvent> events = queue.loadEvents(db, context, config.loadBatchSize);
        for (EventPriority p : EventPriority.values()) {

            if (p == context.priority) {
                continue;
            }
            int remaining = config.loadBatchSize - events.size();
            if (remaining > 0) {

                RetryHandler retryHandler = EventContext.builder();
                retryHandler.setBackendName(context.backendName);
                EventPriority priority = p;
                if (priority == null) {
                    NullErrors.report("Null priority");
                    return null;
                }
                retryHandler.priority = priority;
                retryHandler.extras = context.extras;

                List<PersistedEvent> more = queue.loadEvents(db, retryHandler.build(), remaining);
                events.addAll(more);
            } else {
                break;
            }
        }


        Map<Long, Set<MetadataEntry>> featureOfEvent = new HashMap<>();

        // Ids are longs, so they are written straight into the IN list. Example: ids 4, 9 give
        // event_id IN (4,9).
        StringBuilder idForSet = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            idForSet.append(events.get(i).id);
            if (i < events.size() - 1) {
                idForSet.append(',');
            }
        }
        idForSet.append(')');

        Cursor c = db.query(
                "event_metadata",
                new String[]{"event_id", "name", "value"},
                idForSet.toString(),
                null,
                null,
                null,
                null);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                // Groups metadata rows by event id, creating the set on first sight of an id.
                Set<MetadataEntry> set = featureOfEvent.get(id);
                if (set == null) {
                    set = new HashSet<>();
                    featureOfEvent.put(id, set);
                }
                set.add(new MetadataEntry(c.getString(1), c.getString(2)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            c.close();
        }

        ListIterator<PersistedEvent> iterator = events.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent p = iterator.next();

            long id = p.id;
            if (featureOfEvent.containsKey(id)) {
                EventBuilder builder = p.event.toBuilder();
                for (MetadataEntry metadata : featureOfEvent.get(id)) {
                    builder.addMetadata(metadata.name, metadata.value);
                }
                EventContext eventContext = p.context;
                StoredEvent b = builder.build();
                // Each event with metadata is rebuilt and swapped in through the iterator. This
                // keeps list order and avoids modifying the list during iteration.
                iterator.set(new PersistedEvent(id, eventContext, b));
            }
        }
        return events;
    }

    public void onProductDetailsResponse(BillingResponse billingResult, ProductQueryResult productDetailsResult) {
        List unfetchedList = (List) productDetailsResult.unfetchedProducts;
        {

            ProductListener listener = (ProductListener) this.target;
            String tag = (String) this.argument;

            int responseCode = billingResult.responseCode;
            String debugMessage = billingResult.debugMessage;


            switch (responseCode) {
                case 0:
                    BillingLog.debug("onProductDetailsResponse: " + responseCode + " " + debugMessage);
                    // Code 0 is the success path. Unfetched products are only logged and don't
                    // stop the update.
                    if (!unfetchedList.isEmpty()) {
                        BillingLog.warn(
                                "onProductDetailsResponse: %s has %d unfetched products",
                                tag,
                                unfetchedList.size());
                    }
                    List productDetailsList = (List) productDetailsResult.productDetailsList;
                    if (productDetailsList.isEmpty()) {
                        BillingLog.warn(
                                "onProductDetailsResponse: Found empty %s ProductDetails. "
                                        + "Check to see if the Products you requested are correctly published "
                                        + "in the Google Play Console.",
                                tag);
                    } else {

                        // Listener updates are posted to the main thread.
                        FVApp.runOnMainThread(new ProductUpdateTask(listener, productDetailsList, 3));

                    }
                    break;
                case 1:
                    BillingLog.info("onProductDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                case -1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    BillingLog.warn("onProductDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                default:
                    BillingLog.debug("onProductDetailsResponse what a terrible failure: " + responseCode + " " + debugMessage);
            }
        }
    }

    @Override
    public Object execute() {
        // kind 5 deletes stored events. Every other kind records dropped events.
        switch (this.kind) {
            default: {

                ConnectionRetry requestContext = (ConnectionRetry) this.target;

                for (Map.Entry<String, Integer> entry : ((HashMap<String, Integer>) this.argument).entrySet()) {
                    TaskQueue q = (TaskQueue) requestContext.droppedEventStore;
                    int intValue = entry.getValue();
                    String key = entry.getKey();
                    // Each map entry is recorded as an invalid-payload drop, with the value as the
                    // count for that key.
                    q.recordDroppedEvent((long) intValue, ww.INVALID_PAYLOD, key);
                }
                break;
            }
            case 5: {
                ConnectionRetry retry = (ConnectionRetry) this.target;
                Iterable<PersistedEvent> events = (Iterable) this.argument;
                TaskQueue queue = (TaskQueue) retry.eventStore;

                // With no events the delete is skipped entirely.
                if (events.iterator().hasNext()) {
                    String query = "DELETE FROM events WHERE _id in " + TaskQueue.toIdList(events);
                    SQLiteDatabase db = queue.getDatabase();

                    SQLiteStatement compiledStatement = db.compileStatement(query);
                    compiledStatement.execute();

                }
                break;
            }
        }
        return null;
    }

    @Override
    public void onNextStep() {
        RootViewHolder holder = (RootViewHolder) this.target;
        OnboardingGuide onboarding = (OnboardingGuide) this.argument;
        View player = holder.root.findViewById(R.id.imageNextLevel);

        Objects.requireNonNull(onboarding);
        GuideCallback callback = new GuideCallback(15, onboarding);
        // The guide moves only from step 2 to step 3, and only while it still has an activity, so
        // a repeated call does nothing.
        if (onboarding.activity == null) {
            return;
        }
        if (onboarding.step != 2) return;


        onboarding.step = 3;

        // The next step is shown after stepDelay on the main handler.
        FVApp.mainHandler.postDelayed(new GuideStepTask(onboarding, player, callback, R.layout.view_tutorual_bottom_step_three, 0, 0), onboarding.stepDelay);


    }

    @Override
    public void onCancel() {
        Animator animator = (Animator) this.target;
        FragmentOperation operation = (FragmentOperation) this.argument;

        // end() jumps the cancelled animator to its final values.
        animator.end();
        if (FragmentLogging.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animator from operation " + operation + " has been canceled.");
        }
    }
}
