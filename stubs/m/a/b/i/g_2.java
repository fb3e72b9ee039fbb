// Stand-in for AFreeChart's org.afree.data.general.Series (obfuscated m.a.b.i.g_2); AFreeChart
// 0.0.4 is not served.
package m.a.b.i;

import java.util.ArrayList;
import java.util.List;

public abstract class g_2 {
    public final String key;
    /** The change listeners (the collections holding this series). */
    public final List q = new ArrayList();

    protected g_2(String key) {
        this.key = key;
    }
}
