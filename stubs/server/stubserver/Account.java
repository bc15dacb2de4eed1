// Stand-in for the app's API server (and VPN server), written from the app's callers:
// one account as the LoginSync "Login" object and the per-user commands need it.
package stubserver;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Mutable account state; ApiServer guards it with its own lock. */
final class Account {
  static final long MEMBERSHIP_SECONDS = 30L * 24 * 3600;

  final String name;          // what the user signs in with: "+86-13800000000" or "a@b.c"
  final String userName;      // Login.UserName: used by the VPN handshake and the "username" params
  String password;
  String connectPassword;     // Login.ConnectPassword: the VPN password
  boolean paid;
  long expireTime;            // seconds; for free accounts, the creation time (never a member)
  boolean paymentConfirmed;   // set only by ApiServer.markPaid
  String token;               // Login.LoginToken of the current sign-in, null when signed out
  Map<String, String> clientSettings = new LinkedHashMap<>();
  final Set<String> favorites = new LinkedHashSet<>();
  final Set<Integer> readMessages = new HashSet<>();
  final Set<Integer> closedAnnounces = new HashSet<>();

  Account(String name, String userName, String password, boolean paid, String connectPassword) {
    this.name = name;
    this.userName = userName;
    this.password = password;
    this.connectPassword = connectPassword;
    this.paid = paid;
    long now = now();
    this.expireTime = paid ? now + MEMBERSHIP_SECONDS : now;
  }

  static long now() {
    return System.currentTimeMillis() / 1000;
  }

  /** Paid and not yet expired. */
  boolean member() {
    return paid && expireTime > now();
  }

  boolean isEmail() {
    return name.contains("@");
  }

  /** True if s names this account: its user name or (normalised) account name. */
  boolean matches(String s) {
    return s != null && (s.equals(userName) || key(s).equals(key(name)));
  }

  /**
   * The lookup key of an account name: trimmed, lower case, and a mainland mobile number with or
   * without its "+86-" prefix is the same account (the sign-in form sends it bare, Register
   * sends "+86-1xxxxxxxxxx").
   */
  static String key(String accountName) {
    String k = accountName == null ? "" : accountName.trim().toLowerCase();
    return k.matches("\\+86-1\\d{10}") ? k.substring(4) : k;
  }
}
