package parcel;

import android.util.ArrayMap;

/** A keyed, versioned reader and writer of a Parcel; the caches are shared by nested readers. */
public abstract class ParcelBase {
    public final ArrayMap primaryCache;
    public final ArrayMap secondaryCache;
    public final ArrayMap extraCache;

    public ParcelBase(ArrayMap primaryCache, ArrayMap secondaryCache, ArrayMap extraCache) {
        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
        this.extraCache = extraCache;
    }

    public abstract ParcelBase subReader();

    public abstract boolean seekKey(int key);

    public abstract void writeKey(int key);
}
