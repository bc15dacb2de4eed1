/*
 * Fragment base that calls the abstract onFragmentVisible through its delegate whenever the host's
 * hidden flag is set. setUserVisibleHint sets that flag to the visible hint. The constructor
 * points the delegate's host and callbacks at this instance. onResume, onConfigurationChanged and
 * setUserVisibleHint each check the flag and call back, and onDestroyView2 clears both references
 * so later calls do nothing. setUserVisibleHint calls back only after onResume has marked the
 * delegate resumed.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;

@Deprecated
public abstract class LegacyFragment extends ImmersionHost {

    public final FragmentDelegate delegate;

    public LegacyFragment() {
        delegate = new FragmentDelegate();
        delegate.host = this;
        delegate.callbacks = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        called = true;
        // Calls back again on each configuration change while the flag is set, even before
        // onResume.
        if (delegate.host != null && delegate.host.hidden) {
            delegate.callbacks.onFragmentVisible();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        LegacyFragment fragment = delegate.host;
        // No-op after onDestroyView2 has cleared the host.
        if (fragment == null) {
            return;
        }

        FragmentPolicy policy = qp.a;
        mp violation = new mp(fragment,
                "Attempting to set user visible hint to " + isVisibleToUser + " for fragment " + fragment);
        qp.b(violation);
        policy = qp.a(fragment);

        // A show on an added, ready fragment below state 5 hands the fragment to its manager
        // before the flags change.
        if (!fragment.hidden && isVisibleToUser && fragment.state < 5 && fragment.manager != null
                && fragment.isAdded() && fragment.ready) {
            zo manager = fragment.manager;
            manager.P(manager.f(fragment));
        }

        // hidden ends up equal to the hint, so true here means visible.
        fragment.hidden = isVisibleToUser;
        // deferStart is true only while the state is below 5 and the fragment is not visible.
        fragment.deferStart = fragment.state < 5 && !isVisibleToUser;
        // pendingVisible is only updated once the fragment has a view.
        if (fragment.view != null) {
            fragment.pendingVisible = isVisibleToUser;
        }

        // Same delegate as this.delegate, since the host is always this instance while set.
        FragmentDelegate delegate = fragment.delegate;
        ImmersionHost host = delegate.host;
        if (host == null) {
            return;
        }

        if (host.hidden) {
            if (!delegate.createdNotified) {
                delegate.createdNotified = true;
            }

            // A hint set before onResume waits, and onResume makes the callback instead.
            if (delegate.resumed && delegate.host.hidden) {
                delegate.callbacks.onFragmentVisible();
                // Set on the first callback and never cleared in this class.
                if (!delegate.visibleNotified) {
                    delegate.visibleNotified = true;
                }
            }
        }
    }

    @Override
    public void onPause() {
        called = true;
    }

    @Override
    public void onStop() {
        called = true;
    }

    @Override
    public void onDestroyView2() {
        called = true;
        // Afterwards onResume, onConfigurationChanged and onActivityCreated skip their callbacks,
        // and setUserVisibleHint returns at once.
        delegate.host = null;
        delegate.callbacks = null;
    }

    @Override
    public final void onResume() {
        called = true;
        // Recorded before the check so later hint changes can call back.
        delegate.resumed = true;
        if (delegate.host != null && delegate.host.hidden) {
            delegate.callbacks.onFragmentVisible();
            if (!delegate.visibleNotified) {
                delegate.visibleNotified = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only records createdNotified, and no callback is made here.
        if (delegate.host != null && delegate.host.hidden && !delegate.createdNotified) {
            delegate.createdNotified = true;
        }
    }

    //
    // Interface to implement ...
    //

    public abstract void onFragmentVisible();
}
