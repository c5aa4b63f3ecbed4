/*
 * Describes an activity-result contract: the intent to start for an input, and how the returned
 * intent and result code become the output.
 */
package results;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContract;

public abstract class ResultContract {
    public abstract Intent createIntent(ComponentActivity context, Object input);

    /**
     * Returning null means no result is known up front.
     */
    public ActivityResultContract.SynchronousResult<Object> getSynchronousResult(ComponentActivity context, Object input) {
        return null;
    }

    public abstract Object parseResult(Intent intent, int resultCode);
}
