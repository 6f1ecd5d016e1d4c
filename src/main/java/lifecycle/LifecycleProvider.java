package lifecycle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

/** Gives a platform view the lifecycle of the activity showing it; null while no activity is attached. */
public interface LifecycleProvider {
    @Nullable
    Lifecycle getLifecycle();
}
