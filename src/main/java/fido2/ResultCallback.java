package fido2;

/**
 * Result of one Fido2Client call. code is the HTTP status of a failed call, or -1 when the call
 * failed before a status arrived.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailure(int code, Exception e);
}
