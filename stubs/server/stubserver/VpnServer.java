// Stand-in for the app's VPN server (with ApiServer, for its API server), written from the app's callers:
// the wire format below is the one the native fvcore stand-in speaks (see shared/analysis/core.md §3).
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One VPN server on 127.0.0.1, reachable over TCP and UDP (two ephemeral ports).
 * <pre>
 * client: AUTH &lt;userName&gt;[#suffix] &lt;password&gt;\n
 * server: OK &lt;clientVip&gt; &lt;serverVip&gt; &lt;mtu&gt; &lt;dns,dns&gt;\n   or   FAIL &lt;type&gt; &lt;message&gt;\n
 * both:   DATA &lt;len&gt;\n&lt;len bytes&gt;   (the server echoes every frame back)
 * client: PING\n -> PONG\n (UDP needs no session);  BYE\n ends the session
 * server: BYE &lt;type&gt; &lt;message&gt;\n when it drops a session (see kick)
 * </pre>
 * Over UDP each line is one datagram; a DATA frame is one datagram (header and payload), or a
 * header datagram followed by a payload datagram, and is echoed in the same shape.
 */
public final class VpnServer {
  /** Returns null to accept, or "&lt;failureType&gt; &lt;message&gt;" to refuse. */
  public interface Authenticator {
    String check(String userName, String password, boolean membersOnly);
  }

  public static final String SERVER_VIP = "10.8.0.1";
  public static final int MTU = 1400;
  public static final String DNS = SERVER_VIP;
  private static final int MAX_TCP_CLIENTS = 16;
  private static final int MAX_LINE = 1024;
  private static final int HANDSHAKE_TIMEOUT_MS = 10_000;

  private final boolean membersOnly;
  private final Authenticator auth;
  /** Keyed by the TCP socket or by the UDP peer address. */
  private final Map<Object, Session> sessions = new ConcurrentHashMap<>();
  private final Set<Socket> openSockets = ConcurrentHashMap.newKeySet(); // every TCP client, for stop()
  private final AtomicInteger nextHost = new AtomicInteger();
  private final AtomicLong bytesIn = new AtomicLong(), bytesOut = new AtomicLong();
  private ServerSocket tcp;
  private DatagramSocket udp;
  private ThreadPoolExecutor clients;
  private Thread acceptThread, udpThread;

  private static final class Session {
    final String userName, vip;
    final Socket socket;          // TCP session
    final SocketAddress peer;     // UDP session
    int pendingLen = -1;          // UDP: a DATA header came alone, its payload is the next datagram

    Session(String userName, String vip, Socket socket, SocketAddress peer) {
      this.userName = userName; this.vip = vip; this.socket = socket; this.peer = peer;
    }
  }

  public VpnServer(boolean membersOnly, Authenticator auth) {
    this.membersOnly = membersOnly;
    this.auth = auth;
  }

  public synchronized VpnServer start() throws IOException {
    if (tcp != null) throw new IllegalStateException("already started");
    InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
    tcp = new ServerSocket(0, 50, lo);
    udp = new DatagramSocket(new InetSocketAddress(lo, 0));
    AtomicInteger n = new AtomicInteger();
    clients = new ThreadPoolExecutor(0, MAX_TCP_CLIENTS, 30, TimeUnit.SECONDS, new SynchronousQueue<>(),
        r -> daemon(r, "stub-vpn-tcp-" + tcp.getLocalPort() + "-" + n.incrementAndGet()));
    acceptThread = daemon(this::acceptLoop, "stub-vpn-accept-" + tcp.getLocalPort());
    udpThread = daemon(this::udpLoop, "stub-vpn-udp-" + udp.getLocalPort());
    acceptThread.start();
    udpThread.start();
    return this;
  }

  public synchronized void stop() {
    if (tcp == null) return;
    closeQuietly(tcp);
    udp.close();
    openSockets.forEach(VpnServer::closeQuietly);
    sessions.clear();
    clients.shutdownNow();
    try {
      acceptThread.join(2000);
      udpThread.join(2000);
      clients.awaitTermination(2, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    tcp = null;
  }

  public int tcpPort() { return tcp == null ? 0 : tcp.getLocalPort(); }
  public int udpPort() { return udp == null ? 0 : udp.getLocalPort(); }
  public boolean membersOnly() { return membersOnly; }
  public int sessionCount() { return sessions.size(); }
  /** Payload bytes received in DATA frames from clients. */
  public long bytesReceived() { return bytesIn.get(); }
  /** Payload bytes sent back to clients in DATA frames. */
  public long bytesSent() { return bytesOut.get(); }

  public List<String> connectedUsers() {
    List<String> users = new ArrayList<>();
    for (Session s : sessions.values()) users.add(s.userName);
    return users;
  }

  /** Drops every session of userName ("#suffix" ignored) with "BYE session.timeout ..."; returns how many. */
  public int kick(String userName) {
    String user = stripSuffix(userName);
    int count = 0;
    for (Map.Entry<Object, Session> e : sessions.entrySet()) {
      Session s = e.getValue();
      if (!s.userName.equals(user) || sessions.remove(e.getKey()) == null) continue;
      send(s, "BYE session.timeout Disconnected by server\n".getBytes(StandardCharsets.UTF_8));
      if (s.socket != null) closeQuietly(s.socket);
      count++;
    }
    return count;
  }

  // ---- handshake, shared by TCP and UDP ----

  /** Answers an AUTH line; on success the session is registered under key. */
  private String handshake(String line, Object key, Socket socket, SocketAddress peer) {
    String[] f = line.split(" ", 3);
    if (f.length < 3 || !f[0].equals("AUTH")) return "FAIL protocol Expected AUTH <userName> <password>\n";
    String user = stripSuffix(f[1]);
    String failure = auth.check(user, f[2], membersOnly);
    if (failure != null) return "FAIL " + failure + "\n";
    String vip = "10.8.0." + (2 + Math.floorMod(nextHost.getAndIncrement(), 252));
    sessions.put(key, new Session(user, vip, socket, peer));
    return "OK " + vip + " " + SERVER_VIP + " " + MTU + " " + DNS + "\n";
  }

  // ---- TCP ----

  private void acceptLoop() {
    ServerSocket server = tcp;
    while (!server.isClosed()) {
      Socket s;
      try {
        s = server.accept();
      } catch (IOException e) {
        return; // closed by stop()
      }
      openSockets.add(s);
      try {
        clients.execute(() -> serveTcp(s));
      } catch (RejectedExecutionException e) {
        openSockets.remove(s);
        try (s) {
          s.getOutputStream().write("FAIL server.busy Too many connections\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
      }
    }
  }

  private void serveTcp(Socket socket) {
    try (socket) {
      socket.setTcpNoDelay(true);
      socket.setSoTimeout(HANDSHAKE_TIMEOUT_MS); // a silent client must not hold a thread
      InputStream in = new BufferedInputStream(socket.getInputStream());
      String hello = readLine(in);
      if (hello == null) return;
      String reply = handshake(hello, socket, socket, null);
      socket.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
      Session session = sessions.get(socket);
      if (session == null) return;
      socket.setSoTimeout(0); // an established tunnel may idle
      for (String line; (line = readLine(in)) != null && sessions.containsKey(socket); ) {
        if (line.startsWith("DATA ")) {
          int len = Integer.parseInt(line.substring(5).trim());
          byte[] payload = in.readNBytes(len);
          if (payload.length < len) return;
          bytesIn.addAndGet(len);
          bytesOut.addAndGet(len); // counted before the echo goes out, so a client that read it sees it
          if (!send(session, frame(payload, true))) return;
        } else if (line.equals("PING")) {
          send(session, "PONG\n".getBytes(StandardCharsets.UTF_8));
        } else if (line.equals("BYE")) {
          return;
        } else {
          send(session, ("FAIL protocol Unknown frame\n").getBytes(StandardCharsets.UTF_8));
          return;
        }
      }
    } catch (IOException | NumberFormatException e) {
      // peer gone, kicked, server stopped, or a malformed frame: the session ends
    } finally {
      sessions.remove(socket);
      openSockets.remove(socket);
    }
  }

  /** Reads one '\n'-terminated line (without it); null at end of stream. */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != '\n'; ) {
      if (b < 0) return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
      if (line.size() >= MAX_LINE) throw new IOException("line too long");
      line.write(b);
    }
    return line.toString(StandardCharsets.UTF_8).replace("\r", "");
  }

  // ---- UDP ----

  private void udpLoop() {
    DatagramSocket socket = udp;
    byte[] buf = new byte[65535];
    while (!socket.isClosed()) {
      DatagramPacket p = new DatagramPacket(buf, buf.length);
      try {
        socket.receive(p);
      } catch (IOException e) {
        return; // closed by stop()
      }
      onDatagram(p.getSocketAddress(), Arrays.copyOf(p.getData(), p.getLength()));
    }
  }

  private void onDatagram(SocketAddress peer, byte[] data) {
    Session s = sessions.get(peer);
    if (s != null && s.pendingLen >= 0) { // payload of a header-only DATA datagram
      int len = s.pendingLen;
      s.pendingLen = -1;
      if (data.length == len) echo(s, data, false);
      return;
    }
    int nl = indexOf(data, (byte) '\n');
    String line = new String(data, 0, nl < 0 ? data.length : nl, StandardCharsets.UTF_8).trim();
    byte[] rest = nl < 0 ? new byte[0] : Arrays.copyOfRange(data, nl + 1, data.length);
    if (line.equals("PING")) {
      sendUdp(peer, "PONG\n".getBytes(StandardCharsets.UTF_8));
    } else if (line.startsWith("AUTH ")) {
      sendUdp(peer, handshake(line, peer, null, peer).getBytes(StandardCharsets.UTF_8));
    } else if (line.equals("BYE")) {
      sessions.remove(peer);
    } else if (line.startsWith("DATA ")) {
      if (s == null) {
        sendUdp(peer, "FAIL session.none Not connected\n".getBytes(StandardCharsets.UTF_8));
        return;
      }
      int len;
      try {
        len = Integer.parseInt(line.substring(5).trim());
      } catch (NumberFormatException e) {
        return;
      }
      if (rest.length == len) echo(s, rest, true);
      else if (rest.length == 0) s.pendingLen = len;
    }
  }

  private void echo(Session s, byte[] payload, boolean oneDatagram) {
    bytesIn.addAndGet(payload.length);
    bytesOut.addAndGet(payload.length);
    if (oneDatagram) sendUdp(s.peer, frame(payload, true));
    else if (sendUdp(s.peer, frame(payload, false))) sendUdp(s.peer, payload);
  }

  private boolean sendUdp(SocketAddress peer, byte[] data) {
    try {
      udp.send(new DatagramPacket(data, data.length, peer));
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  // ---- helpers ----

  /** "DATA len\n" followed by the payload (or the header alone). */
  private static byte[] frame(byte[] payload, boolean withPayload) {
    byte[] head = ("DATA " + payload.length + "\n").getBytes(StandardCharsets.UTF_8);
    if (!withPayload) return head;
    byte[] out = Arrays.copyOf(head, head.length + payload.length);
    System.arraycopy(payload, 0, out, head.length, payload.length);
    return out;
  }

  private boolean send(Session s, byte[] data) {
    if (s.socket == null) return sendUdp(s.peer, data);
    synchronized (s) {
      try {
        s.socket.getOutputStream().write(data);
        s.socket.getOutputStream().flush();
        return true;
      } catch (IOException e) {
        return false;
      }
    }
  }

  private static String stripSuffix(String userName) {
    int hash = userName.indexOf('#');
    return hash < 0 ? userName : userName.substring(0, hash);
  }

  private static int indexOf(byte[] data, byte b) {
    for (int i = 0; i < data.length; i++) if (data[i] == b) return i;
    return -1;
  }

  private static Thread daemon(Runnable r, String name) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    return t;
  }

  private static void closeQuietly(java.io.Closeable c) {
    try {
      c.close();
    } catch (IOException ignored) {
    }
  }
}
