/*
 * Drives one server row in a server list. getHolder finds the row's child views once and keeps the
 * holder in the row's tag. bind repaints the row for a Server and its ping report, and onClick
 * routes taps on the row and its parts. bind also stores the Server in each clickable view's
 * tag_item tag, which onClick reads back, so a tap acts on whichever server the row last showed.
 * Taps lead to a re-ping, a favorite toggle, a mark tip, or connectToServer, which may show a
 * full-load, connect-tip or premium dialog before asking the fragment to connect.
 */
package servers.adapters;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.garralia.android.fvclient.FVApp;
import com.garralia.android.fvclient.R;
import com.garralia.android.fvclient.activity.MainActivity;
import com.garralia.android.fvclient.fragment.main.BaseServersFragment;
import com.garralia.android.fvclient.fragment.main.SearchServersFragment;
import com.garralia.android.fvcore.FVNetClient;
import com.garralia.android.fvcore.FVPingManager;

import app.items.LoginSync;
import app.items.Mark;
import app.items.MarkFeature;
import app.items.Server;
import app.settings.AppSettings;
import unnamed.Analytics;
import app.ui.PremiumDialog;
import app.util.MessageDialog;
import app.util.Logger;
import app.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * There is one instance per row view, and it is itself the click listener for the row and its
 * clickable children, so binding never creates new listeners.
 */
public class ServerRowHolder implements View.OnClickListener {
    private BaseServersFragment fragment;
    /**
     * These hold the server and last flag from the most recent bind call; bind overwrites both
     * each time.
     */
    public Server server;
    public boolean last;
    private View row;
    private ImageView favoriteButton;
    private ImageView favoriteProgress;
    private LinearLayout textLayout;
    private TextView title;
    private TextView comment;
    private TextView mark0;
    private TextView mark1;
    private TextView mark2;
    private ImageView fullOrMemberIcon;
    private View statusLayout;
    private View statusResultLayout;
    private ImageView progressIcon;
    private ImageView statusResultIcon;
    private TextView statusResultText;
    private View bottomDivider;

    /**
     * Shows the tapped mark's hover tip with its time filled in. If there is no mark at that
     * index, the tip is empty, or formatting throws, the tap falls through to a normal connect
     * attempt.
     */
    private void showMarkDetail(Server srv, int index) {
        if (index < srv.marks.size()) {
            Mark mark = srv.marks.get(index);
            if (StringUtils.isNotEmpty(mark.feature.hoverTip)) {
                try {
                    Date date = new Date(mark.tipDatetime);
                    // tipDatetime is read as milliseconds since the epoch, and hoverTip serves as
                    // a format string with the formatted time as its only argument; a tip whose
                    // placeholders don't fit throws and is caught below.
                    DateFormat dfTipTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    MessageDialog.createWithOk(String.format(mark.feature.hoverTip, dfTipTime.format(date)));
                    return;
                } catch (Exception ignored) {}
            }
        }
        connectToServer(srv);
    }

    private void connectToServer(final Server srv) {
        // Only a status of exactly "ok" can connect; any other status, including null, goes to the
        // premium dialog in the else branch.
        if ("ok".equals(srv.status)) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("srvId", srv.id);
            Analytics.instance.logEvent("Click_ServerRow", props);

            // A fully loaded server always asks first. Choosing to continue runs connectRunnable,
            // and the return skips the connect-tip check below.
            if (srv.fullLoad) {
                MessageDialog dialog = MessageDialog.create();
                Runnable connectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fragment.connectServer(srv.id);
                    }
                };
                LoginSync loginSync = FVNetClient.mResponseApiLoginSync;
                // A paid membership that has not expired gets a plain warning. Everyone else gets
                // an upsell whose positive button opens the purchase screen; both offer continuing
                // anyway.
                if ("Paid".equals(loginSync.membershipStatus) && !loginSync.expired) {
                    dialog.setTitleRes(R.string.title_tips).setMessageRes(R.string.prompt_server_full_load)
                            .setPositiveRes(R.string.action_reselect_server, null)
                            .setNegativeRes(R.string.action_continue_connect, connectRunnable);
                } else {
                    dialog.setTitleRes(R.string.title_server_full_load_prompt_unpaid).setMessageRes(R.string.prompt_server_full_load_prompt_unpaid)
                            .setPositiveRes(R.string.action_purchase_now, () -> openPurchaseScreen())
                            .setNegativeRes(R.string.action_continue_connect, connectRunnable);
                }
                dialog.show();
                return;
            }

            // Use the preferred mark's feature, or else the first mark that carries a connect tip
            MarkFeature feature = (srv.firstFeatureMark != null) ? srv.firstFeatureMark.feature : null;
            // firstFeatureMark's feature wins even when it has no connectTip; the loop only runs
            // when there is no such mark or it has no feature.
            if (feature == null) {
                for (Mark mark : srv.marks) {
                    if (mark.feature != null && StringUtils.isNotEmpty(mark.feature.connectTip)) {
                        feature = mark.feature;
                        break;
                    }
                }
            }
            if (feature != null) {
                Runnable connectRunnable = () -> selectServer(srv);
                MessageDialog dialog = MessageDialog.create().setTitleRes(R.string.title_tips)
                      .setMessage(feature.connectTip);
                // A feature that is not connectable gets a dialog with only the reselect button,
                // so this tap cannot connect.
                if (feature.connectable) {
                    dialog.setPositiveRes(R.string.action_reselect_server, null)
                          .setNegativeRes(R.string.action_continue_connect, connectRunnable);
                } else {
                    dialog.setPositiveRes(R.string.action_reselect_server, null);
                }
                dialog.show();
                return;
            }

            fragment.connectServer(srv.id);
        } else {
            // If the fragment is detached or hosted by another activity type, null is passed on as
            // the activity.
            FragmentActivity activity = fragment.getActivity();
            MainActivity mainActivity = (activity instanceof MainActivity) ? (MainActivity)activity : null;
            PremiumDialog.showPremiumDialogById(mainActivity, R.string.prompt_server_membership_only);
        }
    }

    // Reuses the holder kept in the row's tag, or creates and attaches a new one
    static ServerRowHolder getHolder(BaseServersFragment fragment, View row) {
        Object itemTag = row.getTag(R.id.tag_holder);
        ServerRowHolder holder;
        if (itemTag != null) {
            if (itemTag instanceof ServerRowHolder) {
                holder = (ServerRowHolder)itemTag;
            } else {
                // A tag of any other type means the row was not set up here. Callers must handle
                // the null return, as ServerSearchAdapter.getView does by skipping bind.
                Logger.error("holder instanceof ServerListRow failed, invalid list view tag", new RuntimeException());
                return null;
            }
        } else {
            // View lookups and listener wiring run only the first time a row is seen; recycled
            // rows take the branch above.
            holder = new ServerRowHolder();
            holder.fragment = fragment;
            holder.row = row;
            holder.favoriteButton = row.findViewById(R.id.buttonServerFavorite);
            holder.textLayout = row.findViewById(R.id.textServerRowText);
            holder.title = row.findViewById(R.id.textServerRowTitle);
            holder.comment = row.findViewById(R.id.textServerRowComment);
            holder.mark0 = row.findViewById(R.id.textServerRowMark0);
            holder.mark1 = row.findViewById(R.id.textServerRowMark1);
            holder.mark2 = row.findViewById(R.id.textServerRowMark2);
            holder.fullOrMemberIcon = row.findViewById(R.id.imageServerFullOrMember);
            holder.statusLayout = row.findViewById(R.id.serverRowStatusLayout);
            holder.progressIcon = row.findViewById(R.id.imageProgress);
            holder.statusResultLayout = row.findViewById(R.id.layoutServerRowStatusResult);
            holder.statusResultIcon = row.findViewById(R.id.imageServerRowStatusResult);
            holder.statusResultText = row.findViewById(R.id.textServerRowStatusResult);
            holder.bottomDivider = row.findViewById(R.id.bottomDivider);
            holder.favoriteProgress = row.findViewById(R.id.progressFavorite);
            // Giving each child its own listener keeps their taps from reaching the row listener,
            // so onClick tells them apart by view id.
            holder.mark0.setOnClickListener(holder);
            holder.mark1.setOnClickListener(holder);
            holder.mark2.setOnClickListener(holder);
            holder.favoriteButton.setOnClickListener(holder);
            holder.statusResultLayout.setOnClickListener(holder);
            holder.fullOrMemberIcon.setOnClickListener(holder);
            row.setTag(R.id.tag_holder, holder);
            row.setOnClickListener(holder);
        }
        return holder;
    }

    private void openPurchaseScreen() {
        FragmentActivity activity = fragment.getActivity();
        // The cast assumes any attached host activity is a MainActivity.
        if (activity != null) {
            ((MainActivity)activity).goPurchase();
        }
    }

    private void selectServer(Server srv) {
        fragment.connectServer(srv.id);
    }

    /**
     * Swaps the favorite button for a stepped spinner while a favorite change is pending. The
     * button is made INVISIBLE rather than GONE, so its space in the row stays reserved.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            favoriteProgress.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            Animation anim = AnimationUtils.loadAnimation(FVApp.appContext, R.anim.anim_ios_progress);
            anim.setInterpolator(new StepInterpolator());
            favoriteProgress.startAnimation(anim);
        } else {
            favoriteProgress.setVisibility(View.INVISIBLE);
            favoriteProgress.clearAnimation();
            favoriteButton.setVisibility(View.VISIBLE);
        }
    }

    public void bind(Server srv, FVPingManager.PingReport report, boolean isLast) {
        // statusFull stays true unless the server is member-only. At the end it chooses between
        // the full-load icon, the status column and the member icon.
        boolean statusFull = true;
        Context context = textLayout.getContext();

        server = srv;
        last = isLast;
        // Every clickable view gets the current server, because a recycled row would otherwise
        // report its previous server when tapped.
        row.setTag(R.id.tag_item, srv);
        textLayout.setTag(R.id.tag_item, srv);
        title.setTag(R.id.tag_item, srv);
        mark0.setTag(R.id.tag_item, srv);
        mark1.setTag(R.id.tag_item, srv);
        mark2.setTag(R.id.tag_item, srv);
        comment.setTag(R.id.tag_item, srv);
        statusResultLayout.setTag(R.id.tag_item, srv);
        fullOrMemberIcon.setTag(R.id.tag_item, srv);
        favoriteButton.setTag(R.id.tag_item, srv);
        // The favorite button is shown again only when no favorite spinner is visible, so a rebind
        // does not cover a running progress state.
        if (favoriteProgress.getVisibility() == View.INVISIBLE) {
            favoriteButton.setVisibility(View.VISIBLE);
        }
        favoriteButton.setImageResource(AppSettings.favoriteServerIds.contains(srv.id) ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_normal);
        title.setText(srv.title);
        if (StringUtils.isNotEmpty(srv.comment)) {
            comment.setText(srv.comment);
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }
        bottomDivider.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);

        // Three slots show the first three marks. A slot past the end of the list, or whose mark
        // has no feature, is hidden, and marks beyond the third are never drawn.
        TextView[] marks = {mark0, mark1, mark2};
        int markCount = srv.marks.size();
        for (int i = 0; i < marks.length; i++) {
            TextView view = marks[i];
            if (markCount <= i) {
                view.setVisibility(View.GONE);
            } else {
                Mark mark = srv.marks.get(i);
                if (mark.feature == null) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setText(mark.markLabel);
                    // The level picks the text color and background pair; any level not listed
                    // falls back to the important style.
                    switch (mark.feature.level) {
                        case "info":
                            view.setTextColor(ContextCompat.getColor(context, R.color.colorMarkInfo));
                            view.setBackgroundResource(R.drawable.shape_bg_mark_info);
                            break;
                        case "notice":
                            view.setTextColor(ContextCompat.getColor(context, R.color.colorMarkNotice));
                            view.setBackgroundResource(R.drawable.shape_bg_mark_notice);
                            break;
                        case "warning":
                            view.setTextColor(ContextCompat.getColor(context, R.color.colorMarkWarning));
                            view.setBackgroundResource(R.drawable.shape_bg_mark_warning);
                            break;
                        case "important":
                            view.setTextColor(ContextCompat.getColor(context, R.color.colorMarkImportant));
                            view.setBackgroundResource(R.drawable.shape_bg_mark_important);
                            break;
                        default:
                            view.setTextColor(ContextCompat.getColor(context, R.color.colorMarkImportant));
                            view.setBackgroundResource(R.drawable.shape_bg_mark_important);
                    }
                    view.setVisibility(View.VISIBLE);
                }
            }
        }

        if ("ok".equals(srv.status)) {
            // A ping still working shows the animated progress icon in place of a result.
            if (report.pingState == FVPingManager.ReportState_Working) {
                progressIcon.setVisibility(View.VISIBLE);
                statusResultLayout.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(FVApp.appContext, R.anim.anim_ios_progress);
                anim.setInterpolator(new StepInterpolator());
                progressIcon.startAnimation(anim);
            } else {
                // Non-negative results are shown as a response time: 700 and up is red, 400 to 699
                // is orange, and below 400 is green. For example, 450 fails the first test, passes
                // the second, and shows orange.
                if (report.pingResult >= 0) {
                    progressIcon.setVisibility(View.GONE);
                    progressIcon.clearAnimation();
                    statusResultLayout.setVisibility(View.VISIBLE);
                    int color;
                    int iconResId;
                    if (report.pingResult >= 700) {
                        iconResId = R.drawable.shape_radius_red;
                        color = ContextCompat.getColor(context, R.color.colorRed);
                    } else if (report.pingResult >= 400) {
                        iconResId = R.drawable.shape_radius_orange;
                        color = ContextCompat.getColor(context, R.color.colorOrange);
                    } else {
                        iconResId = R.drawable.shape_radius_green;
                        color = ContextCompat.getColor(context, R.color.colorGreen);
                    }
                    statusResultIcon.setImageResource(iconResId);
                    statusResultText.setText(String.format(context.getString(R.string.text_server_response_millisecond), report.pingResult));
                    statusResultText.setTextColor(color);
                } else {
                    progressIcon.setVisibility(View.GONE);
                    progressIcon.clearAnimation();
                    statusResultLayout.setVisibility(View.VISIBLE);
                    int stringId;
                    switch (report.pingResult) {
                        case FVPingManager.ReportResult_Timeout:
                            stringId = R.string.text_server_response_timeout;
                            break;
                        case FVPingManager.ReportResult_Error:
                            stringId = R.string.text_server_response_error;
                            break;
                        case FVPingManager.ReportResult_None:
                            stringId = R.string.text_server_response_speed_test;
                            break;
                        default:
                            stringId = R.string.text_server_response_unknown;
                    }
                    statusResultIcon.setImageResource(R.drawable.shape_radius_gray);
                    statusResultText.setText(stringId);
                    statusResultText.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
                }
            }
            title.setTextColor(ContextCompat.getColor(context, R.color.colorTextGray));
        } else {
            // Any server whose status is not ok gets a dimmed title. A member-only server keeps
            // its status views untouched and gets the member icon below; every other status reads
            // as unusable.
            int disableColor = ContextCompat.getColor(context, androidx.appcompat.R.color.dim_foreground_disabled_material_light);
            if ("member".equals(srv.status)) {
                statusFull = false;
            } else {
                progressIcon.setVisibility(View.GONE);
                progressIcon.clearAnimation();
                statusResultLayout.setVisibility(View.VISIBLE);
                statusResultIcon.setImageResource(R.drawable.shape_radius_gray);
                statusResultText.setText(R.string.text_server_response_unusable);
                statusResultText.setTextColor(disableColor);
            }
            title.setTextColor(disableColor);
        }
        // A full-load server replaces the status column with the full icon; a member-only server
        // shows the member icon instead, whatever its load.
        if (statusFull) {
            if (srv.fullLoad) {
                fullOrMemberIcon.setImageResource(R.drawable.ic_server_full);
                fullOrMemberIcon.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            } else {
                fullOrMemberIcon.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
            }
        } else {
            fullOrMemberIcon.setImageResource(R.drawable.ic_server_member);
            fullOrMemberIcon.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
        // Requests a new layout pass so the status text is measured again after its content and
        // color change.
        statusResultText.requestLayout();
    }

    @Override
    public void onClick(View view) {
        // A view with no Server in tag_item, such as a row not yet bound, ignores the tap.
        Object tag = view.getTag(R.id.tag_item);
        if (tag instanceof Server) {
            Server srv = (Server)tag;
            int id = view.getId();
            // Tapping the status result re-pings just this server.
            if (id == R.id.layoutServerRowStatusResult) {
                FVPingManager.Instance().pingSingle(srv);
            } else if (id == R.id.textServerRowMark0) {
                showMarkDetail(srv, 0);
            } else if (id == R.id.textServerRowMark1) {
                showMarkDetail(srv, 1);
            } else if (id == R.id.textServerRowMark2) {
                showMarkDetail(srv, 2);
            } else if (id == R.id.buttonServerFavorite) {
                HashMap<String, Object> props = new HashMap<>();
                props.put("srvId", srv.id);
                Analytics.instance.logEvent("Click_Favorite", props);
                fragment.toggleFavorite(srv);
            } else {
                // Any other id here is the row itself. tag_server_group is never set in this
                // class; only the recently-used group and search results log an extra event before
                // connecting.
                Object group = view.getTag(R.id.tag_server_group);
                if ("Recently" == group) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("srvId", srv.id);
                    Analytics.instance.logEvent("Click_RecentlyUsedServer", props);
                } else if (fragment instanceof SearchServersFragment) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("srvId", srv.id);
                    Analytics.instance.logEvent("Click_SearchServerRow", props);
                    ((SearchServersFragment)fragment).recordSearchHistory();
                }
                connectToServer(srv);
            }
        }
    }

    // Advances the animation in 12 discrete steps, like a spinner
    private class StepInterpolator extends LinearInterpolator {
        @Override
        public float getInterpolation(float v) {
            // Dividing by one twelfth and truncating snaps v to whole steps. For example, v = 0.5
            // gives 6.0, then 6, then 0.5; v = 0.99 gives 11.88, then 11, then about 0.9167. The
            // animation therefore jumps in twelfths instead of moving smoothly.
            return (int) (v / 0.083333336f) / 12.0f;
        }
    }
}
