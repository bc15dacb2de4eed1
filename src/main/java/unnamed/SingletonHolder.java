/*
 * Lazily creates one shared EmojiInitializer on first request and returns it on every later call.
 */
package unnamed;

import android.content.Context;

public final class SingletonHolder {

    public static final SingletonHolder INSTANCE = new SingletonHolder();

    public EmojiInitializer instance;

    public static EmojiInitializer getInstance(final Context context) {
        final SingletonHolder holder = INSTANCE;
        // Locking the shared holder makes concurrent first calls build one instance.
        synchronized (holder) {
            if (holder.instance == null) {
                // Prefers the application context, falling back to context itself when that is
                // null.
                Context applicationContext = context.getApplicationContext() != null
                        ? context.getApplicationContext() : context;
                holder.instance = new EmojiInitializer(applicationContext, false);
            }
            return holder.instance;
        }
    }
}
