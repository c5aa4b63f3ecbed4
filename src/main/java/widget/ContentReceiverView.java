package widget;

import android.content.Context;
import android.view.View;

/**
 * A view that receives rich content from the keyboard, through its OnReceiveContentListener.
 */
public class ContentReceiverView extends View {
    /**
     * Adds no behavior. Its listener is set from outside.
     */
    public ContentReceiverView(Context context) {
        super(context);
    }
}
