package unnamed;

import com.garralia.android.fvclient.fragment.main.HomeFragment;
import com.garralia.android.fvclient.fragment.main.TabFragmentDirections;

import app.util.RouteHintPopup;

/**
 * Next-step callback of the first tutorial step (kind 20): opens the server groups with the
 * tutorial flag, where the guide goes on.
 */
public final class TutorialAction implements RouteHintPopup.RouteHintCallback {
    public final int kind;
    public final HomeFragment fragment;

    public TutorialAction(int kind, HomeFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onNext() {
        fragment.activity.navigateWithArgs(TabFragmentDirections.toServerGroupsFragment().setShowTutorial(true));
    }
}
