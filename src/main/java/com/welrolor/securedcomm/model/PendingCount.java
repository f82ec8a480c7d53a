/*
 * Carries one pending request count, which is zero until set; the field is package-visible, not
 * private.
 */
package com.welrolor.securedcomm.model;

public class PendingCount {
    int pendingRequestCount;

    public int getPendingRequestCount() {
        return pendingRequestCount;
    }

    public void setPendingRequestCount(int pendingRequestCount) {
        this.pendingRequestCount = pendingRequestCount;
    }
}
