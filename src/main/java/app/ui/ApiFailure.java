package app.ui;

public final class ApiFailure {

    public final String code;

    public final String message;

    public ApiFailure(String str, String str2) {
        C0.a_2.e(str2, "message");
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
        return C0.a_2.a(this.code, apiFailure.code) && C0.a_2.a(this.message, apiFailure.message);
    }

    public final int hashCode() {
        String str = this.code;
        return this.message.hashCode() + ((str == null ? 0 : str.hashCode()) * 31);
    }

    public final String toString() {
        return "ApiFailure(code=" + this.code + ", message=" + this.message + ")";
    }
}
