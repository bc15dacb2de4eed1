package unnamed;

import android.os.Bundle;

/**
 * Interface to provide Bundle equivalent of any source data.
 */
public interface BundleSource {
  Bundle toBundle();
}
