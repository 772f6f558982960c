/*
 * Sorts SurfaceSource2 items by where their textureId appears in the mixer's templateList.
 */
package app.director.ui;


import java.util.Comparator;
import java.util.List;

/** Orders sources by the position of their texture in the mixer's list. */
public final class SourceOrderComparator implements Comparator {
    public final MonitorServer host;

    public SourceOrderComparator(MonitorServer monitorServer) {
        super();
        host = monitorServer;
    }

    @Override
    public final int compare(Object t, Object t2) {
        // indexOf gives -1 for an id not in the list, so such sources sort ahead of every listed
        // one, and equal positions compare as equal.
        return kotlin.comparisons.ComparisonsKt.compareValues(
                Integer.valueOf(((List) host.activity.getMixer().templateList).indexOf(((SurfaceSource2) t).textureId)),
                Integer.valueOf(((List) host.activity.getMixer().templateList).indexOf(((SurfaceSource2) t2).textureId)));
    }
}
