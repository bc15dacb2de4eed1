package unnamed;

import android.os.Bundle;
import android.view.View;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.fragment.main.ServersLevelOneFragmentArgs;
import com.garralia.android.fvclient.legacy.ServersLevelOneFragment;

import app.util.RouteHintPopup;

/**
 * Continues the first-use tutorial on a server list once it has been laid out: the second step
 * points at the first category's automatic match, the third at opening that category. Kind 1 is
 * the server groups list, kind 2 the legacy list, which shows the tutorial only when asked by its
 * showTutorial argument. Each listener runs once.
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final int kind;
    private final Object owner;

    public LayoutChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        switch (kind) {
            case 1: {
                final ServerGroupsFragment fragment = (ServerGroupsFragment) owner;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < fragment.groupAdapter.items.size(); i++) {
                            if (((GroupItem) fragment.groupAdapter.items.get(i)).type == 1) {
                                View row = fragment.groupsListView.getChildAt(i - fragment.groupsListView.getFirstVisiblePosition());
                                if (row != null) {
                                    showHints(fragment.activity.tutorialOverlay, row.findViewById(R.id.layoutRandomConnection), row);
                                }
                                return;
                            }
                        }
                    }
                });
                break;
            }
            case 2: {
                final ServersLevelOneFragment fragment = (ServersLevelOneFragment) owner;
                Bundle args = fragment.getArguments();
                if (args == null || !ServersLevelOneFragmentArgs.fromBundle(args).getShowTutorial()) {
                    return;
                }
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        View row = fragment.allServersAdapter.positionTracker.view;
                        if (row != null) {
                            showHints(fragment.activity.tutorialOverlay, row.findViewById(R.id.layoutRandomConnection), row.findViewById(R.id.imageNextLevel));
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * The steps are chained: the third shows from the second's next button, and the third's
     * closes the tutorial. Without a tutorial in progress nothing is shown.
     */
    private static void showHints(final RouteHintPopup hint, View second, final View third) {
        if (hint == null) {
            return;
        }
        hint.showSecondStep(second, new RouteHintPopup.RouteHintCallback() {
            @Override
            public void onNext() {
                hint.showThirdStep(third, new RouteHintPopup.RouteHintCallback() {
                    @Override
                    public void onNext() {
                        hint.dismiss();
                    }
                });
            }
        });
    }
}
