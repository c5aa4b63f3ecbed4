package d;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContract;

public abstract class a_2 {
    public abstract Intent a(ComponentActivity context, Object input);

    /**
     * Returns null unless a subclass overrides it.
     */
    public ActivityResultContract.SynchronousResult<Object> b(ComponentActivity context, Object input) {
        return null;
    }

    public abstract Object c(Intent intent, int resultCode);
}
