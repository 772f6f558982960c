/*
 * Immutable value describing one camera module by id, physical and separate flags, an eq value and
 * an area, with equality over all five fields, a matching hash and a readable string form.
 */
package app.camera;

public final class CameraModule {
    public final float area;
    public final float eq;
    public final String id;
    public final boolean physical;
    public final boolean separate;

    public CameraModule(String id, boolean physical, boolean separate, float eq, float area) {
        this.id = id;
        this.physical = physical;
        this.separate = separate;
        this.eq = eq;
        this.area = area;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraModule)) {
            return false;
        }
        CameraModule other = (CameraModule) obj;

        // The id must be non-null, or this and hashCode throw NullPointerException. The floats go
        // through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f, which agrees with
        // Float.hashCode.
        boolean sameId = this.id.equals(other.id);
        return (sameId
                && physical == other.physical) && separate == other.separate
                && Float.compare(eq, other.eq) == 0
                && Float.compare(area, other.area) == 0;
    }

    public final int hashCode() {
        // This is the usual multiply-by-31 chain over id, physical, separate, eq and area, in that
        // order, so equal modules always hash alike.
        return Float.hashCode(this.area) + ((Float.hashCode(this.eq) + ((Boolean.hashCode(this.separate) + ((Boolean.hashCode(this.physical) + (this.id.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "Module(id=" + this.id + ", physical=" + this.physical + ", separate=" + this.separate + ", eq=" + this.eq + ", area=" + this.area + ")";
    }
}
