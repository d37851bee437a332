/*
 * Unit tests for small library pieces under Robolectric: writing and seeking keyed fields in an
 * Android Parcel with ParcelReader, splitting text into the ranges between delimiter matches, the
 * log lines ProfileInstallerCallback produces, and ClientHolder keeping the client it was given.
 * Each test builds its own input directly, without launching the app.
 */
package com.andromeda1957.chessnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.text.DelimitedInput;
import app.text.DelimitedRangeIterator;
import kotlin.Pair;
import kotlin.ranges.IntRange;
import parcel.ParcelReader;
import profileinstaller.ProfileInstallerCallback;
import wrapper.ClientHolder;

/** The keyed Parcel reader, the delimited ranges, the profile-installer callback and the client holder. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Test
    public void parcelReaderFindsKeyedFieldsAndBoundsASubReaderToOne() {
        // Writes keys 1 to 3, each followed by a string value, then a trailing key 4 with no
        // value.
        Parcel parcel = Parcel.obtain();
        ParcelReader writer = new ParcelReader(parcel);
        writer.writeKey(1);
        parcel.writeString("one");
        writer.writeKey(2);
        parcel.writeString("two");
        writer.writeKey(3);
        parcel.writeString("three");
        writer.writeKey(4);
        // Rewinding is needed because reads start at the data position, which sits at the end
        // after writing.
        parcel.setDataPosition(0);
        ParcelReader reader = new ParcelReader(parcel);
        // seekKey leaves the Parcel positioned at that key's value, so the next readString returns
        // it.
        assertTrue(reader.seekKey(2));
        assertEquals("two", parcel.readString());
        // Keys are ordered as decimal strings, so "10" would have come before "3": the scan stops.
        assertFalse(reader.seekKey(10));
        ParcelReader sub = reader.subReader();
        // The sub-reader ends where the parent currently stands, indents two spaces deeper and
        // shares the parent's cache.
        assertEquals(reader.position, sub.end);
        assertEquals("  ", sub.indent);
        assertSame(reader.primaryCache, sub.primaryCache);
        // Parcels come from a pool and are handed back with recycle.
        parcel.recycle();
    }

    @Test
    public void delimitedRangesAreTheSpansBetweenMatches() {
        DelimitedInput input = new DelimitedInput("a,bc,,d", (text, start) -> {
            // The matcher returns each comma's index with length 1, or null when none is left,
            // which ends the iteration.
            int at = text.toString().indexOf(',', start);
            return at < 0 ? null : new Pair<>(at, 1);
        });
        List<String> parts = new ArrayList<>();
        DelimitedRangeIterator ranges = new DelimitedRangeIterator(input);
        while (ranges.hasNext()) {
            IntRange range = ranges.next();
            // IntRange is inclusive, hence getLast() + 1 for substring; the empty span between the
            // two commas still comes through as its own part.
            parts.add("a,bc,,d".substring(range.getFirst(), range.getLast() + 1));
        }
        assertEquals(List.of("a", "bc", "", "d"), parts);
    }

    @Test
    public void profileInstallerResultsAreLoggedAndFailuresCarryTheirCause() {
        ProfileInstallerCallback callback = new ProfileInstallerCallback();
        // The assertions expect the compressed-profile diagnostic first, then success at debug
        // level for result 1, then an error for result 7 that carries its cause.
        callback.a();
        callback.e(1, null);
        IOException cause = new IOException("disk full");
        callback.e(7, cause);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(0).msg);
        assertEquals(Log.DEBUG, logs.get(1).type);
        assertEquals("RESULT_INSTALL_SUCCESS", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertSame(cause, logs.get(2).throwable);
        // Two get() calls return distinct objects.
        assertNotSame(callback.get(), callback.get());
    }

    @Test
    public void clientHolderKeepsItsClient() {
        A.j_2 client = new A.j_2(13, null);
        // The holder must hand back the very instance it was built with.
        assertSame(client, new ClientHolder(client).client);
    }
}
