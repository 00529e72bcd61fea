/*
 * Declares a setter and getter pair for an expand-or-contract status value.
 */
package com.ixtalor.sdk.core.widget.expandtext.mode;

public interface ExpandableStatusFix {
    void setStatus(StatusType statusType);

    StatusType getStatus();
}
