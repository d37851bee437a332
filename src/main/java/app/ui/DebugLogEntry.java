/*
 * Holds a log category, message and timestamp as a value whose equality, hash and text form all
 * cover the three fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class DebugLogEntry {
	public final String category;
	public final String message;
	public final long timeMillis;
	
	public DebugLogEntry(String category, String message, long timeMillis) {
		this.category = category;
		this.message = message;
		this.timeMillis = timeMillis;
	}

	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof DebugLogEntry)) {
			return false;
		}
		DebugLogEntry other = (DebugLogEntry) object;
		if (!Intrinsics.areEqual(this.category, other.category)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.message, other.message)) {
			return false;
		}
		// Times must match exactly, so two entries with the same text one millisecond apart are
		// not equal.
		return this.timeMillis == other.timeMillis;
	}

	public final int hashCode() {
		// Throws NullPointerException when category or message is null, although equals goes
		// through Intrinsics.areEqual.
		int categoryHash = this.category.hashCode();
		int messageHash = this.message.hashCode();
		long timeMillis = this.timeMillis;
		// The fields are folded in the order category, message, time with multiplier 31, and the
		// long time becomes an int by XOR of its high and low halves, the same way Long.hashCode
		// does.
		return (messageHash + categoryHash * 31) * 31 + ((int) (timeMillis ^ (timeMillis >>> 32)));
	}

	public final String toString() {
		return "DebugLogEntry(category=" + this.category + ", message=" + this.message + ", timeMillis=" + this.timeMillis + ")";
	}
}
