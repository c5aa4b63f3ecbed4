package bluetooth;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The labels of the devices a scan found, and the adapter that shows them, if any.
 */
public final class DeviceScanList {
    public final ArrayList<String> entries = new ArrayList<>();
    /**
     * Null while nothing shows the entries. The entries are kept either way.
     */
    public ArrayAdapter<String> adapter;
}
