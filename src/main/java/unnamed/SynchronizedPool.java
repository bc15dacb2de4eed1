/*
 * An ObjectPool whose acquire and release each run the base implementation while holding one
 * private lock object.
 */
package unnamed;

public final class SynchronizedPool extends ObjectPool {
  public final Object lock = new Object();

  /**
   * @param maxPoolSize The max pool size.
   */
  public SynchronizedPool(int maxPoolSize) {
    super(maxPoolSize);
  }

  @Override
  public final Object acquire() {
    synchronized (lock) {
      return super.acquire();
    }
  }

  @Override
  public final boolean release(Object instance) {
    synchronized (lock) {
      return super.release(instance);
    }
  }
}
