/*
 * Drives native server pinging and turns its text reports into PingReport objects. Pings start
 * only while the VPN client is stopped, and only for servers that are ok, not fully loaded and
 * without a first feature mark. Each such server contributes both its VPN and proxy addresses.
 * onNotify pulls all reports and delivers them on the main thread to every registered listener,
 * and each listener must be a Fragment.
 */
package com.garralia.android.fvcore;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.garralia.android.fvclient.FVApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.items.Server;

import unnamed.ConnectionUtil;

import app.util.StringUtils;

public class FVPingManager
{
    /**
     * Created lazily without locking. Instance then passes native init the path of ping.dat in the
     * app files directory and the tag "vpnping".
     */
    private static FVPingManager instance;
    private Set<PingReportListener> callbacks = new HashSet<PingReportListener>();

    public static final int Work_Normal = 1;
    public static final int Work_Report = 2;
    public static final int Work_Done = 3;

    /**
     * Ages in seconds: 30 seconds and one day (86400).
     */
    public static final int OUTDATE_SECONDS = 30;
    public static final int OUTDATE_SECONDS_DAY = 24 * 60 * 60;

    /**
     * Negative sentinels, with results in the -100x range and states in the -200x range, so a
     * result sentinel never equals a state sentinel.
     */
    public static final int ReportResult_None = -1001;
    public static final int ReportResult_Timeout = -1002;
    public static final int ReportResult_Error = -1003;

    public static final int ReportState_None = -2001;
    public static final int ReportState_Queued = -2002;
    public static final int ReportState_Working = -2003;
    public static final int ReportState_Over = -2004;

    /**
     * One address's ping, DNS and TCP outcomes with their states. Unset fields hold the None
     * sentinels, and pingTime holds 0.
     */
    public static class PingReport
    {
        public String address;
        public int pingResult = ReportResult_None;
        public int pingState = ReportState_None;
        public int dnsResult = ReportResult_None;
        public int tcpResult = ReportResult_None;
        public int dnsState = ReportState_None;
        public int tcpState = ReportState_None;
        public long pingTime = 0;
    }

    public static interface PingReportListener {
        void onReportsChanged(Map<String,PingReport> reports);
    }

    private FVPingManager()
    {
    }

    public static FVPingManager Instance()
    {
        if (instance == null) {
            instance = new FVPingManager();
            instance.init(FVApp.instance.getFilesDir().getPath() + "/ping.dat", "vpnping");
        }
        return instance;
    }

    private void pingMulti(List<String> serverAddresses, int maxAgeSeconds)
    {
        pingMulti(6, TextUtils.join("\n", serverAddresses), maxAgeSeconds);
    }

    /**
     * Parses one record of eight semicolon-separated fields: address, ping result, ping state, DNS
     * result, TCP result, DNS state, TCP state and ping time. Fewer than eight fields gives null,
     * and unparsable numbers become 0. Example: "host;35;-2004;12;20;-2004;-2004;1000" gives
     * pingResult 35, pingState Over and pingTime 1000.
     */
    private PingReport stringToReport(String str)
    {
        String fields[] = TextUtils.split(str, ";");
        if (fields.length < 8)
            return null;
        PingReport report = new PingReport();
        report.address = fields[0];
        report.pingResult = StringUtils.parseIntOrZero(fields[1]);
        report.pingState = StringUtils.parseIntOrZero(fields[2]);
        report.dnsResult = StringUtils.parseIntOrZero(fields[3]);
        report.tcpResult = StringUtils.parseIntOrZero(fields[4]);
        report.dnsState = StringUtils.parseIntOrZero(fields[5]);
        report.tcpState = StringUtils.parseIntOrZero(fields[6]);
        report.pingTime = StringUtils.parseLongOrZero(fields[7]);
        return report;
    }

    public void addCallback(PingReportListener callback)
    {
        // Only Fragments are accepted, and anything else throws; adding the same listener twice
        // has no effect, since callbacks is a set.
        if (!(callback instanceof Fragment))
            throw new RuntimeException("ping report callback must be an fragment");
        callbacks.add(callback);
    }

    /**
     * Splits the native text into lines and skips any line that is not a full record. A later
     * record for the same address replaces an earlier one.
     */
    public Map<String,PingReport> fetchReports()
    {
        String reportString = fetchReportsNative();
        String reportStrings[] = TextUtils.split(reportString, "\n");
        Map<String,PingReport> reports = new HashMap<String,PingReport>();
        for (String reportStr: reportStrings) {
            PingReport report = stringToReport(reportStr);
            if (report != null)
                reports.put(report.address, report);
        }
        return reports;
    }

    public PingReport getReport(String serverAddress)
    {
        String reportStr = getReportNative(serverAddress);
        return stringToReport(reportStr);
    }

    private native String fetchReportsNative();

    public native void init(String filePath, String tag);
    private native String getReportNative(String serverAddress);
    private native void pingMulti(int connectionCount, String serverAddresses, int maxAgeSeconds);
    private native void pingSingle(String serverAddress);
    public native void stopAsync();
    public native void stopSync();

    public void onNotify()
    {
        // Reports are fetched on the calling thread and then delivered on the main thread.
        final Map<String,PingReport> reports = fetchReports();
        FVApp.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                for (PingReportListener callback: callbacks)
                    callback.onReportsChanged(reports);
            }
        });
    }

    public void pingServers(List<Server> servers, int maxAgeSeconds)
    {
        // only ping while disconnected
        if (ConnectionUtil.manager.getConnectionState().mState != FVClient.State_Stopped)
            return;
        // Each accepted server adds two addresses, VPN first and then proxy.
        List<String> addresses = new ArrayList<String>(servers.size());
        for (Server server: servers) {
            if ("ok".equals(server.status) && !server.fullLoad && server.firstFeatureMark == null) {
                addresses.add(server.vpnUrl());
                addresses.add(server.proxyUrl());
            }
        }
        // Uses six parallel connections, and the addresses reach native code as one newline-joined
        // string.
        pingMulti(addresses, maxAgeSeconds);
    }

    public void pingSingle(Server server)
    {
        if (ConnectionUtil.manager.getConnectionState().mState != FVClient.State_Stopped)
            return;
        // Same filter as pingServers, plus a null or empty id check. Both addresses are sent
        // together, separated by a newline.
        if (server == null || StringUtils.isEmpty(server.id) || server.fullLoad || server.firstFeatureMark != null)
            return;
        pingSingle(server.vpnUrl() + "\n" + server.proxyUrl());
    }

    public void removeCallback(PingReportListener callback)
    {
        callbacks.remove(callback);
    }
}
