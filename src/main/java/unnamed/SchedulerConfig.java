/*
 * Pairs an EventClock with a map from EventPriority to DelayConfig and computes retry backoff
 * delays from them. Equality and hashing cover both fields.
 */
package unnamed;

import java.util.HashMap;

/** Configuration for scheduler. */
public final class SchedulerConfig {
  public final EventClock clock;
  public final HashMap values;

  public SchedulerConfig(EventClock clock, HashMap values) {
    this.clock = clock;
    this.values = values;
  }

  /** Returns the backoff delay for the given priority and number of attempts. */
  public final long backoffDelay(EventPriority priority, long nextCallDelay, int numberOfAttempts) {
    // This is the time left until the next scheduled call. The result never falls below it, except
    // that maxDelay is applied last and wins.
    long timeDiff = nextCallDelay - this.clock.getTime();
    DelayConfig config = (DelayConfig) this.values.get(priority);
    int PRIME = 3;
    int LINEAR_BASE = numberOfAttempts - 1;
    long base = config.delta > 1 ? config.delta : 2;
    double MAX_BACK_OFF = 10000.0;
    // Worked numbers with delta 1000: one attempt gives log of 0, which is negative infinity, so
    // the factor is 1 and the delay is 1000. Two attempts give 10000/1000 logs, about 1.33, so
    // about 4000. Three attempts give about 1.21, so about 10906.
    double factor = Math.max(1.0, Math.log(MAX_BACK_OFF) / Math.log(base * LINEAR_BASE));
    long delay = (long) (config.delta * Math.pow(PRIME, LINEAR_BASE) * factor);
    long nonOverFlowDelay = Math.max(delay, timeDiff);

    return Math.min(nonOverFlowDelay, config.maxDelay);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SchedulerConfig) {
      SchedulerConfig other = (SchedulerConfig) o;

      return this.clock.equals(other.clock) && this.values.equals(other.values);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.clock.hashCode();
    h *= 1000003;
    return h ^ this.values.hashCode();
  }

  @Override
  public final String toString() {
    return "SchedulerConfig{" +
        "clock=" + this.clock +
        ", values=" + this.values +
        "}";
  }
}
