/*
 * Runs one of many unrelated small tasks, chosen in run() by the integer kind, with the untyped
 * operands first and second cast to whatever that kind expects; a non-null operand of the wrong
 * type throws ClassCastException. The constructors differ in parameter order and in how kind is
 * supplied, so callers must match each order exactly. Some kinds chain work: kind 9 posts a kind 8
 * instance to the UI thread and kind 12 reposts itself until settling ends. Kinds 19 and 20 share
 * the readiness, accessor and scope fields of a ServiceConnectionRecord, and kind 16 writes the
 * static DataHolder.lastReportResult.
 */
package unnamed;

import app.util.StringUtils;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.garralia.android.fvclient.activity.MainActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.kwai.auth.login.kwailogin.h5login.KwaiH5LoginActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class TaskRunnable2 implements Runnable
{
    /**
     * Operands interpreted per kind; the same field holds a Context, a Future, a View, a callback
     * and so on depending on the case in run().
     */
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * Sends a given record, then drains stored ones: if second is a non-empty string it is sent
     * first, and a failed send ends the method; an empty or null second skips straight to the
     * stored records, which are tried one per pass.
     */
    private void pollRecordPref()
    {
        if (!TextUtils.isEmpty((String) this.second)
                && !AtomicHelper.sendRecord((Context) this.first, (String) this.second))
        {
            return;
        }

        String pref;

        for (int i = 0; i < 4; ++i)
        {
            final Context ctx = (Context) this.first;

            // The class lock serializes the load and peek with other code locking
            // RecordPrefStore.class; the send below runs outside it.
            synchronized(RecordPrefStore.class)
            {
                LogUtil.log("RecordPref", "stat peek");
                pref = null;

                if(ctx != null)
                {
                    final RecordPrefs recordPref = RecordPrefStore.load(ctx);

                    if(!recordPref.entries.isEmpty())
                    {
                        try
                        {
                            // Takes the value of whatever entry the map's iterator yields first; a
                            // cast or iteration failure is logged and leaves pref null, which ends
                            // the loop below.
                            pref = (String) ((Map.Entry) recordPref.entries.entrySet().iterator().next()).getValue();
                        }
                        catch(final Throwable ex)
                        {
                            LogUtil.logError(ex);
                        }
                    }
                }
            }

            // An empty peek or a failed send stops draining; otherwise the next pass reloads the
            // store, so at most four stored records are sent per run.
            if(TextUtils.isEmpty(pref) || !AtomicHelper.sendRecord((Context) this.first, pref))
            {
                return;
            }
        }
    }

    /**
     * Takes second before first, unlike the next constructor, which takes first before second;
     * both receive kind explicitly.
     */
    public TaskRunnable2(final Object second, final Object first, final int kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public TaskRunnable2(final Object first, final Object second, final int kind, final boolean b)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Stores the activity as second and the operand as first; kind 9 uses it to build its kind 8
     * follow-up.
     */
    public TaskRunnable2(final Object caller, final MainActivity second, final Object first, final int kind)
    {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Fixes kind at 12, the self-reposting settle task for a swipe-dismiss behavior and its view.
     */
    public TaskRunnable2(final SwipeDismissBehavior first, final View second, final boolean b)
    {
        this.kind = 12;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run()
    {
        switch(this.kind)
        {
        // Completes a RetryHandler from a finished Future holding an Integer: an early failure, an
        // execution failure or any other throwable goes to storeTask.fail, a positive value
        // produces an override outcome, and zero or less runs successAction.
        case 0:
	        {
	            final RetryHandler storeTask = (RetryHandler) this.first;
	            final Future accountIdPromise = (ListenableTask) this.second;
	
	            // A FailureAware future can report its failure without get(); a non-null one
	            // short-circuits everything below.
	            if(accountIdPromise instanceof FailureAware)
	            {
	                final Throwable ex = ((FailureAware) accountIdPromise).getEarlyFailure();
	
	                if(ex != null)
	                {
	                    storeTask.fail(ex);
	                    return;
	                }
	            }
	
	            Object value;
	
	            try
	            {
	                // The future must already be done; if not, this IllegalStateException reaches
	                // the outer Throwable catch and is passed to fail, so get() below returns
	                // without waiting.
	                if(!accountIdPromise.isDone())
	                {
	                    throw new IllegalStateException(TextFormat.format("Future was expected to be done: %s", accountIdPromise));
	                }
	
	                boolean wasInterrupted = false;
	
	                // Retries get() after each interrupt so the value is still read, remembering
	                // that an interrupt happened; any other throwable restores the interrupt flag
	                // and is rethrown to the catches below.
	                while(true)
	                {
	                    try
	                    {
	                        value = accountIdPromise.get();
	                        break;
	                    }
	                    catch(final InterruptedException e)
	                    {
	                        wasInterrupted = true;
	                    }
	                    catch(final Throwable t)
	                    {
	                        if(wasInterrupted)
	                        {
	                            Thread.currentThread().interrupt();
	                        }
	
	                        throw t;
	                    }
	                }
	
	                // Re-asserts the interrupt swallowed by the loop so code further up the stack
	                // still sees it.
	                if(wasInterrupted)
	                {
	                    Thread.currentThread().interrupt();
	                }
	            }
	            catch(final ExecutionException e)
	            {
	                // An ExecutionException rethrown by the loop lands here, and what is passed on
	                // is its cause rather than the wrapper.
	                storeTask.fail(e.getCause());
	                return;
	            }
	            catch(final Throwable t)
	            {
	                storeTask.fail(t);
	                return;
	            }
	
	            final Integer id = (Integer) value;
	            final BillingLogger storeTaskDriver = ((BillingLogger) storeTask.sink);
	
	            // Example: a value of 3 creates an outcome from 3 and the tester message, logs it
	            // and hands it to resultConsumer, skipping successAction; a value of 0 runs
	            // successAction instead.
	            if(id > 0)
	            {
	                final BillingOutcome res = BillingResults.create(id, "Billing override value was set by a license tester.");
	
	                storeTaskDriver.logFailure(93, 7, res);
	                ((ResultConsumer) storeTask.resultConsumer).accept(res);
	
	                return;
	            }
	
	            ((DeferredAction) storeTask.successAction).run();
	            break;
	        }
        // Opens a pending overflow menu popup: the menu callback is told of the mode change, the
        // popup is shown only while the menu view has a window token, and pendingOpen is cleared
        // in every case.
        case 1:
            {
                final PopupHelper popup = (PopupHelper)this.second;
                final MenuPresenter presenter = (MenuPresenter)this.first;

                if (presenter.menu != null && presenter.menu.callback != null)
                {
                    presenter.menu.callback.onMenuModeChange(presenter.menu);
                }

                final View h = (View) ((MenuPresenter)this.first).menuView;

                if (h != null && h.getWindowToken() != null)
                {
                    // A popup that tryShow cannot show is shown through show(0, 0, false, false)
                    // when it has an anchor; with no anchor it is neither shown nor recorded as
                    // overflowPopup.
                    if (!popup.tryShow())
                    {
                        if (popup.anchor != null)
                        {
                            popup.show(0, 0, false, false);
                            presenter.overflowPopup = popup;
                        }
                    }
                    else
                    {
                        ((MenuPresenter)this.first).overflowPopup = popup;
                    }
                }

                ((MenuPresenter)this.first).pendingOpen = null;
                break;
            }
        // Records first on the callbacks object as the activity being recreated.
        case 2:
            ((RecreationCallbacks)this.second).recreatingActivity = this.first;
            break;
        // Detaches the callbacks from the Application so they stop receiving activity lifecycle
        // events.
        case 3:
            ((Application)this.second).unregisterActivityLifecycleCallbacks((RecreationCallbacks)this.first);
            break;
        // Stops the activity identified by token through reflection on the activity-thread object
        // in second, preferring the method that also takes a reason string when it was found.
        case 4:
	        {
	            final Object token = this.first;
	            final Object activityThread = this.second;
	
	            try
	            {
	                final Method stopWithReason = ActivityRecreation.stopWithReasonMethod;
	
	                if(stopWithReason != null)
	                {
	                    stopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
	                }
	                else
	                {
	                    ActivityRecreation.stopMethod.invoke(activityThread, token, Boolean.FALSE);
	                }
	            }
	            catch(final RuntimeException ex)
	            {
	                // Only a plain RuntimeException whose message starts with "Unable to stop" is
	                // rethrown; other runtime exceptions are dropped silently and any other
	                // throwable is only logged.
	                if(ex.getClass() == RuntimeException.class && ex.getMessage() != null)
	                {
	                    if(ex.getMessage()
	                        .startsWith("Unable to stop"))
	                    {
	                        throw ex;
	                    }
	                }
	            }
	            catch(final Throwable t)
	            {
	                Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
	            }
	
	            break;
	        }
        // Hands the loaded Typeface to the listener registered on the holder, if any; with none
        // the typeface is not delivered anywhere.
        case 5:
	        {
	            final RefreshHolder fontRequestCallback = ((RefreshHolder) this.second);
	            final Typeface mTypeface = ((Typeface) this.first);
	            final PermissionUtils fontChange = ((PermissionUtils) fontRequestCallback.listener);
	
	            if(fontChange != null)
	            {
	                fontChange.onTypefaceReady(mTypeface);
	            }
	
	            return;
	        }
        // Turns a result string from the web login page into a WebLoginResponse and dispatches it
        // to the activity; the code, result and error_msg query parameters are read from the
        // string parsed as a URI, and an empty string dispatches a response with none of these
        // filled in here.
        case 6:
	        {
	            final Intent data = new Intent();
	            data.putExtra("result", (String) this.second);
	
	            final KwaiH5LoginActivity activity = ((KwaiH5LoginActivity) ((SwitchingWebViewClient) this.first).target);
	            data.putExtra("state", activity.d);
	
	            LoginResultDispatcher loginListener = LoginResultDispatcher.getInstance();
	            LoginResponseBase loginResponse = new WebLoginResponse();
	            String resultString = data.getStringExtra("result");
	
	            if(!TextUtils.isEmpty(resultString))
	            {
	                try
	                {
	                    Uri resultUri = Uri.parse(resultString);
	                    loginResponse.code = resultUri.getQueryParameter("code");
	                    resultString = resultUri.getQueryParameter("result");
	
	                    // resultCode is set only for an all-digit value: result=12 gives 12, while
	                    // result=1a or a missing parameter leaves it unchanged; a digit string too
	                    // long for an int throws NumberFormatException, which the catch below
	                    // logs.
	                    if(!TextUtils.isEmpty(resultString) && TextUtils.isDigitsOnly(resultString))
	                    {
	                        loginResponse.resultCode = Integer.parseInt(resultString);
	                    }
	
	                    loginResponse.errorMessage = resultUri.getQueryParameter("error_msg");
	                    Boolean.parseBoolean(resultUri.getQueryParameter("is_new_user"));
	                }
	                catch(Exception e)
	                {
	                    Log.e(WebLoginResponse.class.getSimpleName(), "H5LoginResponse init error:" + e.getMessage());
	                }
	
	                // state is copied even when parsing failed, but only when the result string
	                // was non-empty.
	                loginResponse.state = data.getStringExtra("state");
	            }
	
	            // Dispatch happens on every path, so the listener receives a response even for an
	            // empty or malformed result.
	            loginListener.dispatch(loginResponse, activity);
	            return;
	        }
        // Starts the intent only if the activity is still reachable through the weak reference; a
        // missing target activity or a SecurityException is swallowed.
        case 7:
            {
                final WeakReference weakReference = (WeakReference) this.second;

                if(weakReference.get() != null)
                {
                    try
                    {
                        ((Activity) weakReference.get()).startActivity((Intent) this.first);
	                }
                    catch (final ActivityNotFoundException e) { e.toString(); }
                    catch (final SecurityException e) { e.toString(); }
                }

                return;
            }
        // Maps the payment callback's resultStatus to the value passed to sendPaymentResult:
        // "9000" gives 1, "8000" gives 2, and any other status gives 3 and is logged.
        case 8:
            {
                final Map<String, String> aliPayCallback = ((Map<String, String>) this.first);
                final String payResult = aliPayCallback.get("resultStatus");

                final MainActivity mainActivity = (MainActivity) this.second;

                int result = 3;

                if(StringUtils.areEqual(payResult, "9000")) result = 1;
                else if(StringUtils.areEqual(payResult, "8000")) result = 2;
                else Logger.log(NumberFormatter.concat("Payment Failure = ", payResult));

                MainActivity.sendPaymentResult(mainActivity, result, "app_alipay");
                return;
            }
        // Runs the payment with the order string in first through PayTask.payV2, then posts a kind
        // 8 instance carrying the returned map to the UI thread so the result is reported there.
        case 9:
            {
                final String alipayStr = (String) this.first;
                final MainActivity mainActivity = (MainActivity) this.second;

                final PayTask aliPayTask = new PayTask(mainActivity);
                final Map<String, String> aliPayCallback = aliPayTask.payV2(alipayStr, true);

                mainActivity.runOnUiThread(new TaskRunnable2(this, mainActivity, aliPayCallback, 8));
                return;
            }
	    // Delivers first to the consumer in second.
	    case 10:
	        ((ResultConsumer) this.second).accept(this.first);
	        return;
	    
        // Applies the server config data to the observer's client.
        case 11:
            ((ConfigObserver) this.first).client.applyConfig(((ServerConfig) this.second).data);
            return;
    	// Continues a settling drag one animation frame at a time: while continueSettling reports
    	// more work the same instance is posted again for the next frame, and it stops once
    	// settling ends or the helper is null.
    	case 12:
	        {
	            final DragHelper viewDragHelper = ((SwipeDismissBehavior) this.first).a;
		
		        if (viewDragHelper != null && viewDragHelper.continueSettling())
		        {
			        ((View) this.second).postOnAnimation(this);
		        }
	        }
	    
	        return;
	    // Evaluates the script text in first on the WebView, with a JsResultCallback receiving the
	    // result.
	    case 13:
	        ((WebView) this.second).evaluateJavascript((String) this.first, new JsResultCallback());
	        return;
	    // Unregisters the network callback in second from the connectivity manager held by first.
	    case 14:
	        ((NetworkWatcher) this.first).connectivityManager.unregisterNetworkCallback((NetworkWatcher) this.second);
	        return;
	    // Sends and drains records through pollRecordPref.
	    case 15:
	        pollRecordPref();
	        return;
	    // Reports data through the service held by DataHolder, storing the result in the static
	    // lastReportResult; any throwable instead stores a new result with success false and the
	    // stack trace in resultCode, and logs the trace.
	    case 16:
	    {
	        try
	        {
	            final DataHolder dataRpcSender = ((DataHolder) this.first);
	            final DataReportService dataReportService = ((DataReportService) dataRpcSender.owner);
	            DataHolder.lastReportResult = dataReportService.reportData((DataReportRequest) this.second);
	
	            Log.d("APSecuritySdk", "rpc success");
	        }
	        catch(final Throwable t)
	        {
	            // Every failure replaces the earlier static result, so readers see only the
	            // outcome of the latest report.
	            final DataReportResult rpcResult = DataHolder.lastReportResult = new DataReportResult();
	
	            rpcResult.success = false;
	
	            final StringWriter sw = new StringWriter();
	            t.printStackTrace(new PrintWriter(sw));
	
	            rpcResult.resultCode = "static data rpc upload error, " + sw.toString();
	
	            final StringWriter sw2 = new StringWriter();
	            t.printStackTrace(new PrintWriter(sw2));
	
	            Log.d("APSecuritySdk", "rpc failed:" + sw2.toString());
	        }
	
	    }
	
	    return;
	    
	    // Checks whether the load log has seen its activity created; if not, logs ErrActNotCreated
	    // and, when stack capture is configured, marks the log and sends the current stack trace
	    // to the callback.
	    case 17:
	        {
	            final LoadLog dLoadLog = ((PayWatchdog) this.first).loadLog;
	            
	            if(!dLoadLog.activityCreated)
	            {
	                PermissionUtils.logEvent(dLoadLog, "biz", "ErrActNotCreated", "");
	
	                if(SdkConfig.getInstance().captureStack)
	                {
	                    dLoadLog.stackRequested = true;
	
	                    final String stackTrace = LogUtil.currentStackTrace();
	                    ((StackCallback) this.second).onStackTrace(stackTrace);
	                }
	            }
	        }
	
	        return;
	    // Runs the pending task and then opens the condition variable, in a finally block so a
	    // thread waiting on it is released even if the task throws.
	    case 18:
	        {
	            final ConditionVariable block = ((ConditionVariable) this.first);
	            try
	            {
	                ((PendingTask) this.second).run();
	            }
	            finally
	            {
	                block.open();
	            }
	        }
	
	        return;
	    // Handles a service connection result for the record's API key; with no client record
	    // registered under that key nothing happens.
	    case 19:
	        {
	            final ConnectionStatus connectionResult = (ConnectionStatus) this.second;
	            final ServiceConnectionRecord client = ((ServiceConnectionRecord) this.first);
	            final ApiClient apiClient = (ApiClient) client.client;
	            final ApiManager targetClient = (ApiManager) client.manager;
	
	            final ClientRecord clientRecord = (ClientRecord) targetClient.clientsByKey.get((ApiKey) client.apiKey);
	
	            if(clientRecord != null)
	            {
	                // A non-zero code is a failed connection and is passed to the record
	                // unchanged.
	                if(connectionResult.code != 0)
	                {
	                    clientRecord.onConnectionFailed(connectionResult, null);
	                }
	                else
	                {
	                    // ready is set before the sign-in check so that kind 20, if it arrives
	                    // later, calls getRemoteService itself; here the call is made only if kind
	                    // 20 already stored an account accessor.
	                    client.ready = true;
	                    if(apiClient.requiresSignIn())
	                    {
	                        if(client.ready)
	                        {
	                            final AccountAccessor iAccountAccessor = (AccountAccessor) client.accountAccessor;
	
	                            if(iAccountAccessor != null)
	                                apiClient.getRemoteService(iAccountAccessor, (Set) client.scopes);
	                        }
	                    }
	                    else
	                    {
	                        try
	                        {
	                            // Clients without sign-in fetch the service with no accessor and
	                            // their own scopes; a SecurityException disconnects the client and
	                            // reports a failure with code 10.
	                            apiClient.getRemoteService(null, apiClient.getScopes());
	                        }
	                        catch(final SecurityException ex)
	                        {
	                            Log.e("GoogleApiManager", "Failed to get service from broker. ", ex);
	                            apiClient.disconnect("Failed to get service from broker.");
	                            clientRecord.onConnectionFailed(new ConnectionStatus(10, null, null), null);
	                        }
	                    }
	                }
	            }
	        }
	
	        return;
	    // Processes a sign-in response for the coordinator's connection, disconnecting the sign-in
	    // client at the end and also on the early return below.
	    case 20:
	        {
	            final SignInHandler signInCoordinator = (SignInHandler) this.first;
	            final SignInResponse mdacs = ((SignInResponse) this.second);
	            final ConnectionStatus connectionResult = mdacs.status;
	
	            // A zero top-level code still needs a zero resolve-account code; otherwise that
	            // inner status is reported as the failure.
	            if(connectionResult.code == 0)
	            {
	                final ResolveAccountReply resolveAccountResponse = mdacs.accountResponse;
	                StringUtils.checkNotNull(resolveAccountResponse);
	                final ConnectionStatus res = resolveAccountResponse.status;
	
	                if(res.code != 0)
	                {
	                    final String status = String.valueOf(res);
	
	                    final Exception stack = new Exception();
	                    Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(status), stack);
	
	                    signInCoordinator.connection.handleFailure(res);
	                    signInCoordinator.signInClient.disconnect();
	                    return;
	                }
	
	                final ServiceConnectionRecord targets = signInCoordinator.connection;
	                final IBinder binder = resolveAccountResponse.accessorBinder;
	
	                final AccountAccessor accountAccessor;
	                // A null binder leaves the accessor null, which below is treated as a null
	                // response and fails with code 4.
	                if(binder == null)
	                {
	                    accountAccessor = null;
	                }
	                else
	                {
	                    final int stubMarker = StubBase.marker;
	                    // 같은 프로세스의 구현이 있으면 그것을, 없으면 프록시를 사용
	                    final IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
	                    if(local instanceof AccountAccessor)
	                    {
	                        accountAccessor = (AccountAccessor) local;
	                    }
	                    else
	                    {
	                        accountAccessor = new AccountAccessorProxy(binder);
	                    }
	                }
	
	                final Set scopes = signInCoordinator.scopes;
	                targets.getClass();
	
	                // Both accessor and scopes are needed; they are stored on the connection and,
	                // if kind 19 already marked it ready, the remote service is requested now,
	                // otherwise kind 19 does it when it runs.
	                if(accountAccessor != null && scopes != null)
	                {
	                    targets.accountAccessor = accountAccessor;
	                    targets.scopes = scopes;
	
	                    if(targets.ready)
	                    {
	                        final ApiClient baseGmsClient = (ApiClient) targets.client;
	                        baseGmsClient.getRemoteService(accountAccessor, scopes);
	                    }
	                }
	                else
	                {
	                    Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
	                    targets.handleFailure(new ConnectionStatus(4, null, null));
	                }
	            }
	            else
	            {
	                signInCoordinator.connection.handleFailure(connectionResult);
	            }
	
	            signInCoordinator.signInClient.disconnect();
	        }
	
	        return;
	    // Reports an error to the purchases listener: ERROR_RESULT is logged with codes 24 and 9
	    // and passed on with an empty list.
	    case 21:
	        {
	            final BillingConnection res = ((BillingConnection) this.second);
	            final MultiHandler purchasesListener = ((MultiHandler) this.first);
	            final BillingOutcome result = BillingResults.ERROR_RESULT;
	
	            res.logResult(24, 9, result);
	            final ReadOnlyListIterator emptyIterator = ImmutableListBase.EMPTY_ITERATOR;
	
	            purchasesListener.onPurchases(result, ArrayImmutableList.EMPTY);
	        }
	
	        return;
	    // Forwards the result to the listener on the connection's broadcast manager, or logs a
	    // warning when none is set.
	    case 22:
	        {
	            final BillingConnection externalOfferReportingDetailsListener = ((BillingConnection) this.second);
	            final BillingOutcome result = ((BillingOutcome) this.first);
	            final MultiHandler bm = (MultiHandler) externalOfferReportingDetailsListener.broadcastManager.listener;
	            if(bm != null)
	            {
	                ((MultiHandler) externalOfferReportingDetailsListener.broadcastManager.listener).onResult(result, null);
	            }
	            else
	            {
	                BillingLog.warn("BillingClient", "No valid listener is set in BroadcastManager");
	            }
	
	        }
	
	        return;
	    // Time-limit check for an async task: a future still running is cancelled with
	    // interruption, a warning is logged and the optional timeout callback runs; a finished or
	    // already cancelled future is left alone.
	    case 23:
	        {
	            final Future future = ((Future) this.second);
	            if(!future.isDone() && !future.isCancelled())
	            {
	                final Runnable timeLimitReachedCallback = ((Runnable) this.first);
	                future.cancel(true);
	                BillingLog.warn("BillingClient", "Async task is taking too long, cancel it!");
	
	                if(timeLimitReachedCallback != null)
	                {
	                    timeLimitReachedCallback.run();
	                }
	            }
	
	        }
	
	        return;
	    // Reports an error for a product-details request: ERROR_RESULT is logged and passed with a
	    // DataHolder built from two empty lists.
	    case 24:
	        {
	            final BillingConnection externalOfferReportingDetailsListener = ((BillingConnection) this.second);
	            final ActionDispatcher listener = ((ActionDispatcher) this.first);
	            final BillingOutcome result = BillingResults.ERROR_RESULT;
	
	            externalOfferReportingDetailsListener.logResult(24, 7, result);
	
	            final ReadOnlyListIterator emptyIterator = ImmutableListBase.EMPTY_ITERATOR;
	            final ArrayImmutableList empty = ArrayImmutableList.EMPTY;
	            final DataHolder productDetails = new DataHolder(empty, empty,
	                    13,
	                    false);
	
	            listener.onProductDetails(result, productDetails);
	        }
	
	        return;
	    // Delivers the setup outcome to the connection's setup listener; anything thrown,
	    // including by a missing listener or a failed cast, is logged instead of propagating.
	    case 25:
	        {
	            final DataHolder billingClient = ((DataHolder) this.second);
	            final BillingOutcome billingResult = ((BillingOutcome) this.first);
	
	            try
	            {
	                final BillingConnection billingClientImpl = (BillingConnection) billingClient.owner;
	                final SetupListener billingClientStateListener = billingClientImpl.setupListener;
	                billingClientStateListener.onSetupFinished(billingResult);
	            }
	            catch(final Throwable t)
	            {
	                BillingLog.error("BillingClient", "Exception calling onBillingSetupFinished.", t);
	            }
	        }
	
	        return;
	    // Any other kind value removes the pending query's key from the owner's map while holding
	    // the query's lock, so the removal cannot interleave with other code holding that lock.
	    default:
	        synchronized(((PendingQuery) this.first).lock)
	        {
	            final DataHolder client = ((PendingQuery) this.first).request;
	            ((Map)((MultiHandler)client.owner).link).remove((QueryKey) client.key);
	        }
	}
    }

    /**
     * Only kind 0 gets custom text: a fresh RetryHandler named after this class has its existing
     * sink linked to a new MultiHandler holding the wrapped RetryHandler as its item, that
     * MultiHandler then becomes the sink, and the handler's toString is returned; other kinds use
     * Object.toString.
     */
    @Override
    public String toString()
    {
        switch(this.kind)
        {
        default:
            return super.toString();
	    case 0:
	    {
	        final RetryHandler retrySystem = new RetryHandler(TaskRunnable2.class.getSimpleName());
	        final RetryHandler storeTask = (RetryHandler)this.first;
	        final MultiHandler buffer = new MultiHandler(22, false);
	        ((MultiHandler)retrySystem.sink).link = buffer;
	        retrySystem.sink = buffer;
	        buffer.item = storeTask;
	
	        return retrySystem.toString();
	    }
        }
    }
}
