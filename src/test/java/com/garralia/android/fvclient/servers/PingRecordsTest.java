package com.garralia.android.fvclient.servers;

import static org.junit.Assert.assertEquals;

import com.garralia.android.aijiasuclient.R;
import com.garralia.android.fvclient.fragment.main.ServerNodesFragment;
import com.garralia.android.fvcore.FVPingManager;

import org.junit.Test;

/**
 * The ping records behind the server rows: one per server id, read by the row to show the latency
 * or why there is none.
 */
public class PingRecordsTest extends ServerScreens {
    private static FVPingManager.PingReport report(String serverId) {
        return FVPingManager.Instance().getReport(serverId);
    }

    @Test
    public void aServerThatDoesNotAnswerShowsAnError() {
        openMain();
        server.vpnServer("s3").stop();
        ServerNodesFragment nodes = openNodes(openFromHome(), "LAX");
        // Opening the list may ping the server; tapping the row's result pings it again.
        waitFor(() -> report("s3").pingState == FVPingManager.ReportState_None
                || report("s3").pingState == FVPingManager.ReportState_Over);
        row(nodes.serverAdapter, 0, nodes.serverListView).findViewById(R.id.layoutServerRowStatusResult).performClick();
        waitFor(() -> report("s3").pingState == FVPingManager.ReportState_Over
                && report("s3").pingResult == FVPingManager.ReportResult_Error);
        assertEquals("Error", text(row(nodes.serverAdapter, 0, nodes.serverListView), R.id.textServerRowStatusResult));
    }
}
