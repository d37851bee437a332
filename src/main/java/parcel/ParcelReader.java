/*
 * Treats a Parcel as a run of keyed fields, each headed by a size int and a key int, where the
 * size spans from the header to the next field. writeKey fills in the previous field's size when
 * the next key starts, and seekKey walks the headers by adding each size to position. Nested
 * readers share the parent's Parcel and the three caches passed to ParcelBase.
 */
package parcel;

import android.os.Parcel;
import android.util.ArrayMap;
import android.util.SparseIntArray;

/** Reads and writes keyed fields in a Parcel. */
public final class ParcelReader extends ParcelBase {
    /**
     * Maps each written key to the data position of its size slot, so writeKey can come back and
     * fill it in.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    /**
     * -1 means no field has been written yet, so the first writeKey has nothing to fill in.
     */
    public int lastKey = -1;
    public int currentKey = -1;
    public final Parcel parcel;
    public final int start;
    public final int end;
    public int position;
    public final String indent;

    public ParcelReader(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    /**
     * Creates a nested reader starting at the current data position.
     */
    @Override
    public final ParcelReader subReader() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int position = this.position;
        // A reader still at its start keeps the parent's end for the child; otherwise the child
        // stops at the parent's current position.
        int childEnd = position == start ? end : position;
        String childIndent = indent + "  ";
        return new ParcelReader(parcel, dataPosition, childEnd, childIndent, primaryCache, secondaryCache, extraCache);
    }

    /**
     * Advances through the fields until the requested key is reached.
     */
    @Override
    public final boolean seekKey(int key) {
        while (position < end) {
            if (currentKey == key) {
                return true;
            }
            if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            parcel.setDataPosition(position);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            // A header at 100 with size 24 puts the next header at 124.
            position += size;
        }
        return currentKey == key;
    }

    @Override
    public final void writeKey(int key) {
        if (lastKey >= 0) {
            int fieldStart = offsets.get(lastKey);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(fieldStart);
            // A field starting at 40 with the data now at 72 gets 32 written into its slot at 40,
            // and the position then returns to 72.
            parcel.writeInt(dataPosition - fieldStart);
            parcel.setDataPosition(dataPosition);
        }
        lastKey = key;
        offsets.put(key, parcel.dataPosition());
        // Writes a placeholder size of 0 that the next writeKey replaces.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }

    public ParcelReader(Parcel parcel, int start, int end, String indent, ArrayMap primaryCache, ArrayMap secondaryCache, ArrayMap extraCache) {
        super(primaryCache, secondaryCache, extraCache);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        position = start;
        this.indent = indent;
    }
}
