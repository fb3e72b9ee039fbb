// Stand-in for AFreeChart's org.afree.data.general.Dataset (obfuscated m.a.b.i.b); AFreeChart
// 0.0.4 is not served.
package m.a.b.i;

public interface b {
    /** removeChangeListener */
    void t(Object listener);
}
