// Stand-in for the TTLock lock SDK (not served here): reads the operation log as JSON text.
package com.ttlock.bl.sdk.callback;

public interface GetOperationLogCallback extends LockCallback {
    void onGetLogSuccess(String operationLog);
}
