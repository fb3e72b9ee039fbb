// Stand-in for AFreeChart's org.afree.data.general.AbstractDataset (obfuscated m.a.b.i.a);
// AFreeChart 0.0.4 is not served.
package m.a.b.i;

import java.util.ArrayList;
import java.util.List;

public abstract class a implements b {
    /** The change listeners (the plots showing this dataset). */
    public final List i = new ArrayList();

    @Override
    public void t(Object listener) {
        i.remove(listener);
    }
}
