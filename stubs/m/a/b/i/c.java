// Stand-in for AFreeChart's org.afree.data.general.DatasetChangeEvent (obfuscated m.a.b.i.c);
// AFreeChart 0.0.4 is not served.
package m.a.b.i;

public class c {
    public final Object source;
    public final b dataset;

    public c(Object source, b dataset) {
        this.source = source;
        this.dataset = dataset;
    }
}
