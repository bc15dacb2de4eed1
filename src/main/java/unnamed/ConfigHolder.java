/*
 * Mutable holder for one RuntimeConfig reference, null until set.
 */
package unnamed;

public final class ConfigHolder {
  public RuntimeConfig config;
}
