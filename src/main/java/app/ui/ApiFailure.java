/*
 * An immutable pair of an optional error code and a required message, with value equality. code
 * may be null, but message is checked non-null at construction.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ApiFailure {

    public final String code;

    public final String message;

    public ApiFailure(String str, String str2) {
        Intrinsics.checkNotNullParameter(str2, "message");
        this.code = str;
        this.message = str2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ApiFailure)) {
            return false;
        }
        ApiFailure apiFailure = (ApiFailure) obj;
        return Intrinsics.areEqual(this.code, apiFailure.code) && Intrinsics.areEqual(this.message, apiFailure.message);
    }

    public final int hashCode() {
        String str = this.code;
        // Computed as 31 × hash(code) + hash(message), where a null code counts as 0. It uses the
        // same two fields that equals compares.
        return this.message.hashCode() + ((str == null ? 0 : str.hashCode()) * 31);
    }

    public final String toString() {
        return "ApiFailure(code=" + this.code + ", message=" + this.message + ")";
    }
}
