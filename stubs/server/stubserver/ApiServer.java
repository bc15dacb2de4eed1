// Stand-in for the app's API server (and, through VpnServer, its VPN servers), written from the
// app's callers: the request and JSON shapes follow the parsers in app/items/LoginSync.java,
// unnamed/LoginSyncConfig.java, the login/register/reset fragments and shared/analysis/core.md §2-§4.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The API server on 127.0.0.1: POST /client.php (the "cmd" commands), GET /route-data?Code=,
 * GET /download/&lt;file&gt;, POST /Payment/..., and small HTML pages for the app's WebViews. It
 * keeps accounts, VPN servers, routes and messages in memory and answers from them.
 * Usage: {@code ApiServer server = new ApiServer().start(0); server.addAccount("a@b.c", "secret12", true);}
 */
public final class ApiServer {
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  private static final Set<String> PAGES = Set.of("", "terms", "privacy", "anti-fraud", "agreement", "help", "purchase");
  /** Commands the app sends with _client_login (and usually username); they act for that user. */
  private static final Set<String> SIGNED_IN_COMMANDS = Set.of("ClientApiClientSetting/ClientSetting",
      "ClientApiFeedback/Feedback", "ClientApiMessageCenter/GetUnreadNotificationCount",
      "ClientApiMessageCenter/GetAnnounce", "ClientApiMessageCenter/CloseAnnounce",
      "ClientApiMessageCenter/GetNotificationList", "ClientApiMessageCenter/GetMessageContent",
      "ClientApiUser/UserVpnServerFavoriteList", "ClientApiUser/VpnServerFavorite", "ClientApiVpnServer/AutoMatch");
  private static final int SERVER_CAPACITY = 100; // sessions before a server is listed as full
  private static final long VERIFY_CODE_SECONDS = 600;
  private static final String WRONG_LOGIN = "Wrong account name or password";

  /** A VPN server as listed in LoginSync "Servers". loc: country code, name, order, city code, name. */
  private record Vpn(String id, String vsid, String title, String[] loc, String mark, int order, VpnServer server,
                     String pingSecret) {}
  private record Message(int id, String title, String summary, String html, long createTime) {}
  private record Code(String code, String usage, long expires) {}

  private final SecureRandom random = new SecureRandom();
  private final Object lifecycle = new Object();
  private final Map<String, Account> accounts = new LinkedHashMap<>();   // by Account.key
  private final List<Vpn> servers = new ArrayList<>();
  private final Map<String, String[]> marks = new LinkedHashMap<>();     // name -> {label, hover tip}
  private final Map<String, String[]> routes = new LinkedHashMap<>();    // code -> {title, text}
  private final Map<String, String> captchas = new HashMap<>();          // Usage -> text
  private final Map<String, Code> verifyCodes = new HashMap<>();         // by Account.key
  private final List<Message> messages = new ArrayList<>();
  private final List<Map<String, String>> upgradeRecords = new ArrayList<>(), feedback = new ArrayList<>(),
      paymentNotices = new ArrayList<>();
  private final List<String> crashReports = new ArrayList<>();
  private final Map<String, byte[]> downloads = new ConcurrentHashMap<>();
  private final AtomicInteger nextId = new AtomicInteger(1);
  private Map<String, Object> announce;                                  // null: none
  private Map<String, Object> appUpdate = appUpdateJson("", "", "", "", "");
  private String lastCaptcha;
  private volatile String lastPageAuthorization, lastPagePath;
  private volatile HttpServer http;
  private ExecutorService pool;

  public ApiServer() {
    marks.put("fast", new String[] {"Fast", "Low latency"});
    marks.put("vip", new String[] {"VIP", "Members only"});
    marks.put("stream", new String[] {"Streaming", "Good for video"});
    addServer("s1", "Tokyo #1", new String[] {"JP", "japan", "1", "TYO", "tokyo"}, "fast", false);
    addServer("s2", "Osaka #1", new String[] {"JP", "japan", "1", "OSA", "osaka"}, "vip", true);
    addServer("s3", "Los Angeles #1", new String[] {"US", "united states", "2", "LAX", "los angeles"}, "stream", false);
    routes.put("cn", new String[] {"China", "198.51.100.0/24\n203.0.113.0/24\n"});
    routes.put("test", new String[] {"Test networks", "192.0.2.0/24\n198.51.100.0/24\n203.0.113.0/24\n"});
    addNotification("Welcome", "<p>Thanks for signing up. Pick a server and tap connect.</p>");
  }

  private void addServer(String id, String title, String[] loc, String mark, boolean membersOnly) {
    VpnServer server = new VpnServer(membersOnly, this::vpnAuth);
    servers.add(new Vpn(id, "v" + id.substring(1), title, loc, mark, servers.size() + 1, server, hex(8)));
  }

  // ---------------------------------------------------------------- lifecycle

  /** Binds 127.0.0.1:port (0 = ephemeral) and the VPN servers; returns this. */
  public ApiServer start(int port) throws IOException {
    synchronized (lifecycle) {
      if (http != null) throw new IllegalStateException("already started");
      for (Vpn v : servers) v.server().start();
      HttpServer server = HttpServer.create(new InetSocketAddress(loopback(), port), 32);
      AtomicInteger n = new AtomicInteger();
      pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-api-" + n.incrementAndGet());
        t.setDaemon(true);
        return t;
      });
      server.setExecutor(pool);
      server.createContext("/", this::handle);
      server.start();
      http = server;
      return this;
    }
  }

  public void stop() {
    synchronized (lifecycle) {
      if (http == null) return;
      http.stop(0);
      pool.shutdownNow();
      try {
        pool.awaitTermination(2, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      for (Vpn v : servers) v.server().stop();
      http = null;
    }
  }

  public int port() {
    HttpServer s = http;
    return s == null ? 0 : s.getAddress().getPort();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + port();
  }

  public static void main(String[] args) throws Exception {
    ApiServer server = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    server.addAccount("demo@example.com", "demo12345", false);
    Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    System.out.println(server.baseUrl());
    System.out.println("demo account: demo@example.com / demo12345");
    Thread.currentThread().join();
  }

  // ---------------------------------------------------------------- test API

  /** Adds (or replaces) an account; only this call, or markPaid, makes an account paid. */
  public synchronized void addAccount(String accountName, String password, boolean paid) {
    accounts.put(Account.key(accountName), new Account(accountName.trim(), "u" + (10000 + nextId.getAndIncrement()),
        password, paid, hex(6)));
  }

  /** Makes the account a paid member for 30 more days and lets its payment notifications succeed. */
  public synchronized void markPaid(String accountName) {
    Account a = require(accountName);
    a.paid = true;
    a.paymentConfirmed = true;
    a.expireTime = Math.max(a.expireTime, Account.now()) + Account.MEMBERSHIP_SECONDS;
  }

  /** Sets the membership end (epoch seconds); a time in the past makes a paid account expired. */
  public synchronized void setExpireTime(String accountName, long epochSeconds) {
    require(accountName).expireTime = epochSeconds;
  }

  public synchronized boolean isPaid(String accountName) { return require(accountName).member(); }
  public synchronized String userName(String accountName) { return require(accountName).userName; }
  public synchronized String connectPassword(String accountName) { return require(accountName).connectPassword; }
  /** The LoginToken of the current sign-in, or null. */
  public synchronized String loginToken(String accountName) { return require(accountName).token; }

  /**
   * Offers an update in the next LoginSync "AppUpdate": url goes to UpdateRequired when required,
   * else to UpdateOptional. An empty url takes the offer back.
   */
  public synchronized void setAppUpdate(String latestVersion, String url, boolean required, String checksum, String tips) {
    boolean none = url == null || url.isEmpty();
    appUpdate = appUpdateJson(none || !required ? "" : url, none || required ? "" : url,
        none ? "" : Objects.toString(checksum, ""), none ? "" : Objects.toString(latestVersion, ""),
        none ? "" : Objects.toString(tips, ""));
  }

  public synchronized String lastCaptchaText() { return lastCaptcha; }
  /** Usage is "Register" or "ResetPassword". */
  public synchronized String lastCaptchaText(String usage) { return captchas.get(usage); }

  /** The last verification code sent to the account (kept after it is used), or null. */
  public synchronized String lastVerifyCode(String accountName) {
    Code c = verifyCodes.get(Account.key(accountName));
    return c == null ? null : c.code();
  }

  /** The last ClientSettings[...] report of the account, keyed without the prefix ("Protocol", ...). */
  public synchronized Map<String, String> lastClientSettings(String accountName) {
    return new LinkedHashMap<>(require(accountName).clientSettings);
  }

  public synchronized List<String> favorites(String accountName) {
    return new ArrayList<>(require(accountName).favorites);
  }

  /** Adds a message for every user; returns its id. */
  public synchronized int addNotification(String title, String html) {
    int id = nextId.getAndIncrement();
    messages.add(new Message(id, title, html.replaceAll("<[^>]*>", "").trim(), html, Account.now()));
    return id;
  }

  /** Shows an announcement on Home (replacing any earlier one); null clears it. Returns its id. */
  public synchronized int setAnnounce(String summaryHtml, boolean canClose) {
    if (summaryHtml == null) {
      announce = null;
      return 0;
    }
    int id = nextId.getAndIncrement();
    announce = obj("Id", id, "Summary", summaryHtml, "Position", "top", "CanClose", canClose, "HaveContent", false);
    return id;
  }

  /** Serves bytes at GET /download/&lt;file&gt;; returns the URL. */
  public String addDownload(String file, byte[] bytes) {
    downloads.put(file, bytes.clone());
    return baseUrl() + "/download/" + file;
  }

  /** The Authorization header of the last page request (null if it had none). */
  public String lastPageAuthorization() { return lastPageAuthorization; }
  /** Path and query of the last page request, e.g. "/help?id=cannot-click-ok". */
  public String lastPagePath() { return lastPagePath; }

  public synchronized List<Map<String, String>> upgradeRecords() { return new ArrayList<>(upgradeRecords); }
  public synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }
  /** The payment notices posted to /Payment/..., oldest first: their Path and posted Result. */
  public synchronized List<Map<String, String>> paymentNotices() { return new ArrayList<>(paymentNotices); }
  /** The data of each crash_report received, oldest first. */
  public synchronized List<String> crashReports() { return new ArrayList<>(crashReports); }

  /** The route text served for a PresetRoute code, or null. */
  public synchronized String routeText(String code) {
    String[] r = routes.get(code);
    return r == null ? null : r[1];
  }

  /** The VPN server behind a LoginSync server id ("s1", "s2", "s3"), or null. */
  public VpnServer vpnServer(String serverId) {
    for (Vpn v : servers) if (v.id().equals(serverId)) return v.server();
    return null;
  }

  /** Drops the user's VPN sessions on every server; returns how many. Takes a UserName or account name. */
  public int kick(String userName) {
    String user = userName;
    synchronized (this) {
      for (Account a : accounts.values()) if (a.matches(userName)) user = a.userName;
    }
    int n = 0;
    for (Vpn v : servers) n += v.server().kick(user);
    return n;
  }

  // ---------------------------------------------------------------- HTTP

  private void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String path = ex.getRequestURI().getPath();
      String method = ex.getRequestMethod();
      Map<String, String> p = params(ex);
      if (path.equals("/client.php")) {
        json(ex, clientApi(p));
      } else if (path.equals("/route-data")) {
        String[] r;
        synchronized (this) {
          r = routes.get(Objects.toString(p.getOrDefault("Code", p.get("code")), "").toLowerCase());
        }
        if (r == null) send(ex, 404, "text/plain", "No route data for this code\n");
        else send(ex, 200, "text/plain; charset=utf-8", r[1]);
      } else if (path.startsWith("/download/")) {
        byte[] bytes = downloads.get(path.substring("/download/".length()));
        if (bytes == null) send(ex, 404, "text/plain", "Not found\n");
        else send(ex, 200, "application/octet-stream", bytes);
      } else if (path.startsWith("/Payment/") && method.equals("POST")) {
        json(ex, payment(path, p));
      } else if ((method.equals("GET") || method.equals("HEAD")) && isPage(path.substring(1))) {
        page(ex, path.substring(1), ex.getRequestURI().getQuery());
      } else {
        send(ex, 404, "text/plain", "Not found: " + path + "\n");
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", "Internal error: " + e + "\n");
    }
  }

  private static boolean isPage(String page) {
    return PAGES.contains(page) || page.startsWith("User/") || page.startsWith("Page/") || page.startsWith("Payment/");
  }

  private void page(HttpExchange ex, String page, String query) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    lastPageAuthorization = auth;
    lastPagePath = "/" + page + (query == null ? "" : "?" + query);
    Account a = null;
    if (auth != null && auth.startsWith("Bearer ")) {
      synchronized (this) {
        a = byToken(auth.substring(7).trim());
      }
    }
    String name = page.isEmpty() ? "home" : page;
    String who = a == null ? "Not signed in" : "Signed in as " + a.name;
    send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(name)
        + "</title></head><body><h1>" + esc(name) + "</h1><p>" + esc(who) + "</p>"
        + (query == null ? "" : "<p>" + esc(query) + "</p>") + "</body></html>\n");
  }

  /** Query string and body: form-urlencoded, or a JSON object as the older clients sent. */
  private static Map<String, String> params(HttpExchange ex) throws IOException {
    Map<String, String> p = new LinkedHashMap<>();
    parseForm(ex.getRequestURI().getRawQuery(), p);
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    if (body.trim().startsWith("{")) {
      try {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
          JsonElement v = e.getValue();
          p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
      } catch (RuntimeException ignored) {
        // not JSON after all
      }
    } else {
      parseForm(body, p);
    }
    return p;
  }

  private static void parseForm(String form, Map<String, String> into) {
    if (form == null || form.isEmpty()) return;
    for (String pair : form.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
  }

  private static void json(HttpExchange ex, Object body) throws IOException {
    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body));
  }

  private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean noBody = body.length == 0 || ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(status, noBody ? -1 : body.length);
    if (!noBody) ex.getResponseBody().write(body);
  }

  // ---------------------------------------------------------------- /client.php

  private synchronized Map<String, Object> clientApi(Map<String, String> p) {
    String cmd = p.getOrDefault("cmd", "");
    switch (cmd) {
      case "ClientApiLogin/LoginSync": return loginSync(p);
      case "ClientApiVerifyCode/Captcha": return captcha(p);
      case "ClientApiVerifyCode/SendVerifyCode": return sendVerifyCode(p);
      case "ClientApiRegister/Register": return register(p);
      case "ClientApiUser/ResetPassword": return resetPassword(p);
      case "ClientApiUpgrade/UpgradeRecord": return upgradeRecord(p);
      case "crash_report":
        crashReports.add(p.getOrDefault("data", ""));
        return ok();
      default: break;
    }
    if (!SIGNED_IN_COMMANDS.contains(cmd)) return fail("Unknown command: " + cmd);
    Account a = byToken(p.get("_client_login"));
    String username = p.get("username");
    if (a == null || (username != null && !username.isEmpty() && !a.matches(username))) return fail("Not logged in");
    switch (cmd) {
      case "ClientApiClientSetting/ClientSetting": {
        Map<String, String> settings = new LinkedHashMap<>();
        p.forEach((k, v) -> {
          if (k.startsWith("ClientSettings[") && k.endsWith("]")) settings.put(k.substring(15, k.length() - 1), v);
        });
        a.clientSettings = settings;
        return ok();
      }
      case "ClientApiFeedback/Feedback": {
        if (p.getOrDefault("Content", "").isBlank()) return fail("Please describe the problem");
        feedback.add(Map.of("AccountName", a.name, "Type", p.getOrDefault("Type", ""),
            "Content", p.get("Content"), "Contact", p.getOrDefault("Contact", "")));
        return ok("Message", "Thank you for your feedback");
      }
      case "ClientApiMessageCenter/GetUnreadNotificationCount":
        return ok("Data", obj("Count", messages.stream().filter(m -> !a.readMessages.contains(m.id())).count()));
      case "ClientApiMessageCenter/GetAnnounce": {
        Map<String, Object> r = ok();
        if (announce != null && !a.closedAnnounces.contains((Integer) announce.get("Id"))) {
          r.putAll(announce);
          r.put("Data", announce);
        }
        return r;
      }
      case "ClientApiMessageCenter/CloseAnnounce":
        a.closedAnnounces.add(intParam(p, "msgid", 0));
        return ok();
      case "ClientApiMessageCenter/GetNotificationList": return notificationList(a, p);
      case "ClientApiMessageCenter/GetMessageContent": {
        int id = intParam(p, "msgid", 0);
        for (Message m : messages) {
          if (m.id() != id) continue;
          a.readMessages.add(id);
          return ok("Title", m.title(), "Content", m.html());
        }
        Map<String, Object> r = fail("Message not found");
        r.put("Content", "");
        return r;
      }
      case "ClientApiUser/UserVpnServerFavoriteList": return ok("Data", new ArrayList<>(a.favorites));
      case "ClientApiUser/VpnServerFavorite": {
        String id = p.getOrDefault("ServerId", "");
        if (servers.stream().noneMatch(v -> v.id().equals(id))) return fail("Unknown server: " + id);
        switch (p.getOrDefault("Action", "")) {
          case "favorite": a.favorites.add(id); break;
          case "unfavorite": a.favorites.remove(id); break;
          default: return fail("Unknown action: " + p.get("Action"));
        }
        return ok("Data", new ArrayList<>(a.favorites));
      }
      default: return autoMatch(a, p);
    }
  }

  private Map<String, Object> loginSync(Map<String, String> p) {
    Account a = accounts.get(Account.key(p.get("AccountName")));
    String result = a == null ? "UserNotFound" : a.password.equals(p.get("Password")) ? "OK" : "PasswordWrong";
    Map<String, Object> login = obj("LoginToken", "", "AuthResult", result, "AuthMessage", WRONG_LOGIN, "UrlWeb", baseUrl());
    Map<String, Object> r = obj("Login", login, "MobileUrl", obj("UrlMobile", baseUrl()), "AppUpdate", appUpdate);
    if (a == null || !result.equals("OK")) return r;

    // A refresh keeps the sign-in's token; a login starts a new one.
    if (a.token == null || !"refresh".equals(p.get("trigger"))) a.token = hex(16);
    boolean member = a.member();
    login.putAll(obj("LoginToken", a.token, "AuthMessage", "", "ExpireTime", a.expireTime, "Expired", !member,
        "GroupTitle", a.paid ? "VIP" : "Free", "UseCount", 1, "UserName", a.userName,
        "ConnectPassword", a.connectPassword, "Email", a.isEmail() ? a.name : "", "PhoneNumber", a.isEmail() ? "" : a.name,
        "MembershipStatus", a.paid ? "Paid" : "Free", "ApiIntervalMessage", 600, "FreeUsageTimeLeft", 1200,
        "FreeUsageAllowedLeft", 3, "TicketUnreadCount", 0, "ShowAntiFraud", List.of()));

    Map<String, Object> markFeature = new LinkedHashMap<>(), serverMap = new LinkedHashMap<>();
    int order = 0;
    for (Map.Entry<String, String[]> m : marks.entrySet()) {
      markFeature.put(m.getKey(), obj("DisplayOrder", ++order, "Level", "", "HoverTip", m.getValue()[1],
          "Connectable", true, "ConnectTip", ""));
    }
    List<String> full = new ArrayList<>(), hot = new ArrayList<>();
    for (Vpn v : servers) {
      String[] loc = v.loc();
      serverMap.put(v.id(), obj("vsid", v.vsid(), "tit", v.title(), "cmt", "", "ctry", loc[0], "svr", "127.0.0.1",
          "sts", connectable(v, a) ? "ok" : "member", "ord", v.order(),
          "loc", List.of(obj("c", loc[0], "n", loc[1], "o", Integer.parseInt(loc[2])), obj("c", loc[3], "n", loc[4], "o", 1)),
          "marks", List.of(obj("MarkName", v.mark(), "MarkLabel", marks.get(v.mark())[0], "TipDatetime", 0)),
          "par", obj("fv", obj("u", v.server().udpPort(), "p", v.server().tcpPort(), "ps", v.pingSecret()))));
      if (v.server().sessionCount() >= SERVER_CAPACITY) full.add(v.vsid());
      if (!hot.contains(marks.get(v.mark())[0])) hot.add(marks.get(v.mark())[0]);
    }
    List<Object> routeList = new ArrayList<>();
    routes.forEach((code, route) -> routeList.add(obj("Code", code, "Title", route[0], "Checksum", md5(route[1]))));

    r.put("MarkFeature", markFeature);
    r.put("Invitation", obj("ShareInviterUrl", baseUrl() + "/Page/Invite?code=" + a.userName,
        "ShareInviterText", "Join me and get a free trial", "InvitationBanner", ""));
    r.put("MobileFeature", obj("IsMessageCenterDisplay", true, "ShareIconUrl", ""));
    r.put("ServerLoad", obj("UserLoadStatus", obj("full", full)));
    r.put("PresetRoute", obj("List", routeList));
    r.put("GooglePlay", obj("Products", List.of("ajs.onetime.month1", "ajs.auto.month1")));
    r.put("ServerSearchHotKeywords", obj("HotMark", hot));
    r.put("Servers", serverMap);
    return r;
  }

  private Map<String, Object> captcha(Map<String, String> p) {
    String text = Captcha.randomText(random, 4);
    captchas.put(p.getOrDefault("Usage", ""), text);
    lastCaptcha = text;
    return obj("Result", "Success", "Captcha", Captcha.pngBase64(text, random), "ErrorMessage", "");
  }

  private Map<String, Object> sendVerifyCode(Map<String, String> p) {
    String usage = p.getOrDefault("Usage", ""), name = p.getOrDefault("AccountName", "").trim();
    String captcha = captchas.get(usage);
    if (captcha == null || !captcha.equalsIgnoreCase(p.getOrDefault("CaptchaText", "").trim())) return fail("Wrong captcha");
    if (!usage.equals("Register") && !usage.equals("ResetPassword")) return fail("Unknown usage: " + usage);
    if (name.isEmpty()) return fail("Please enter the account name");
    boolean exists = accounts.containsKey(Account.key(name));
    if (usage.equals("Register")) {
      if (exists) return fail("This account is already registered");
      String modeError = modeError(p.get("Mode"), name);
      if (modeError != null) return fail(modeError);
    } else if (!exists) {
      return fail("Account not found");
    }
    captchas.remove(usage);
    String code = String.format("%06d", random.nextInt(1_000_000));
    verifyCodes.put(Account.key(name), new Code(code, usage, Account.now() + VERIFY_CODE_SECONDS));
    // The code is only printed to standard output, although the answer says it was sent; tests
    // read it back through lastVerifyCode.
    System.out.println("[sms] " + usage + " verification code for " + name + ": " + code);
    return ok("Message", "Verification code sent to " + name);
  }

  private Map<String, Object> register(Map<String, String> p) {
    String name = p.getOrDefault("AccountName", "").trim(), password = p.getOrDefault("Password", "");
    String invitation = p.getOrDefault("InvitationCode", "").trim();
    if (name.isEmpty()) return fail("Please enter the account name");
    if (accounts.containsKey(Account.key(name))) return fail("This account is already registered");
    String error = modeError(p.get("Mode"), name);
    if (error == null) error = passwordError(password);
    if (error == null && !invitation.isEmpty() && accounts.values().stream().noneMatch(a -> a.userName.equals(invitation)))
      error = "Invalid invitation code";
    if (error == null && !takeCode(name, "Register", p.get("VerifyCode"))) error = "Wrong or expired verification code";
    if (error != null) return fail(error);
    addAccount(name, password, false);
    return ok("Message", "Registered, please sign in", "Data", obj("AccountName", name));
  }

  private Map<String, Object> resetPassword(Map<String, String> p) {
    String name = p.getOrDefault("AccountName", "").trim(), password = p.getOrDefault("NewPassword", "");
    Account a = accounts.get(Account.key(name));
    if (a == null) return fail("Account not found");
    String error = passwordError(password);
    if (error == null && !takeCode(name, "ResetPassword", p.get("VerifyCode"))) error = "Wrong or expired verification code";
    if (error != null) return fail(error);
    a.password = password;
    a.token = null;                // signs out every device
    a.connectPassword = hex(6);    // the old VPN password stops working too
    return ok("Message", "Password has been reset, please sign in");
  }

  private Map<String, Object> upgradeRecord(Map<String, String> p) {
    Map<String, String> record = new LinkedHashMap<>();
    for (String k : List.of("UpgradeType", "PriorVersion", "UpgradeDatetime", "username", "PopupInterval")) {
      if (p.containsKey(k)) record.put(k, p.get(k));
    }
    if (!record.containsKey("UpgradeType") || !record.containsKey("PriorVersion")) return fail("Incomplete upgrade record");
    upgradeRecords.add(record);
    return ok();
  }

  private Map<String, Object> notificationList(Account a, Map<String, String> p) {
    int size = Math.max(1, Math.min(100, intParam(p, "pageSize", 10)));
    int page = Math.max(1, intParam(p, "page", intParam(p, "pageIndex", 1)));
    List<Message> newest = new ArrayList<>(messages);
    newest.sort(Comparator.comparingInt(Message::id).reversed());
    List<Object> data = new ArrayList<>();
    for (int i = (page - 1) * size; i < Math.min(newest.size(), page * size); i++) {
      Message m = newest.get(i);
      data.add(obj("Id", m.id(), "Title", m.title(), "Content", m.summary(), "Image", "", "CreateTime", m.createTime(),
          "IsRead", a.readMessages.contains(m.id())));
    }
    return ok("Data", data, "Total", newest.size(), "Page", page, "PageSize", size, "HasMore", page * size < newest.size());
  }

  /** Picks the least busy server of the location that the user may connect to. */
  private Map<String, Object> autoMatch(Account a, Map<String, String> p) {
    int level = intParam(p, "LocationLevel", 0);
    String code = p.getOrDefault("LocationCode", "");
    if (level < 0 || level > 1) return fail("Unknown location level");
    Vpn best = null;
    boolean anyMatch = false;
    for (Vpn v : servers) {
      if (!v.loc()[level * 3].equalsIgnoreCase(code)) continue;
      anyMatch = true;
      if (connectable(v, a) && (best == null || v.server().sessionCount() < best.server().sessionCount())) best = v;
    }
    if (best != null) return ok("Data", obj("VpnServerId", best.id()));
    if (!anyMatch) return fail("No server available in this location");
    Map<String, Object> r = fail("This location is for members only，upgrade to connect");
    r.put("PopupType", "NeedPay");
    return r;
  }

  // ---------------------------------------------------------------- payments, VPN auth

  private synchronized Map<String, Object> payment(String path, Map<String, String> p) {
    paymentNotices.add(Map.of("Path", path, "Result", p.getOrDefault("result", "")));
    Account a = byToken(p.get("_client_login"));
    String user = p.get("username");
    if (a == null && (user == null || user.isEmpty()) && p.containsKey("result")) {
      try {
        JsonObject result = JsonParser.parseString(p.get("result")).getAsJsonObject();
        if (result.has("UserName")) user = result.get("UserName").getAsString();
      } catch (RuntimeException ignored) {
        // not a JSON result
      }
    }
    if (a == null) a = byName(user);
    if (a != null && a.paymentConfirmed) return obj("NotifyResult", "Success", "Result", "Success", "Message", "paid");
    return obj("NotifyResult", "Failed", "Result", "Failed", "Message", "not paid");
  }

  private synchronized String vpnAuth(String userName, String password, boolean membersOnly) {
    Account a = byName(userName);
    if (a == null || !a.connectPassword.equals(password)) return "auth.password Wrong password";
    if (membersOnly && !a.member()) return "auth.membership Members only";
    return null;
  }

  // ---------------------------------------------------------------- helpers

  private static boolean connectable(Vpn v, Account a) {
    return !v.server().membersOnly() || a.member();
  }

  private Account byToken(String token) {
    if (token == null || token.isEmpty()) return null;
    for (Account a : accounts.values()) if (token.equals(a.token)) return a;
    return null;
  }

  private Account byName(String userOrAccountName) {
    for (Account a : accounts.values()) if (a.matches(userOrAccountName)) return a;
    return null;
  }

  private synchronized Account require(String accountName) {
    Account a = accounts.get(Account.key(accountName));
    if (a == null) throw new IllegalArgumentException("no such account: " + accountName);
    return a;
  }

  private boolean takeCode(String accountName, String usage, String code) {
    String key = Account.key(accountName);
    Code c = verifyCodes.get(key);
    if (c == null || !usage.equals(c.usage()) || c.expires() < Account.now() || !c.code().equals(Objects.toString(code, "").trim()))
      return false;
    verifyCodes.put(key, new Code(c.code(), "used", 0));
    return true;
  }

  private static String modeError(String mode, String name) {
    if ("mobile".equals(mode) && !name.matches("(\\+\\d{1,4}-)?\\d{6,15}")) return "Please enter a valid mobile number";
    if ("email".equals(mode) && !name.matches("[^@\\s]+@[^@\\s]+")) return "Please enter a valid email address";
    return null;
  }

  private static String passwordError(String password) {
    return password.length() < 8 || password.length() > 20 ? "The password must be 8 to 20 characters" : null;
  }

  private static Map<String, Object> appUpdateJson(String required, String optional, String checksum, String latest, String tips) {
    return obj("UpdateRequired", required, "UpdateOptional", optional, "UpdateChecksum", checksum,
        "LatestVersion", latest, "ClientUpdateTips", tips, "UpdateInMarket", false);
  }

  private static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  private static Map<String, Object> ok(Object... kv) {
    Map<String, Object> m = obj("Result", "Success");
    m.putAll(obj(kv));
    return m;
  }

  private static Map<String, Object> fail(String error) {
    return obj("Result", "Failed", "Error", error, "ErrorMessage", error);
  }

  private static int intParam(Map<String, String> p, String key, int def) {
    try {
      return Integer.parseInt(p.getOrDefault(key, "").trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  private String hex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  static String md5(String text) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static InetAddress loopback() throws IOException {
    return InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
  }
}
