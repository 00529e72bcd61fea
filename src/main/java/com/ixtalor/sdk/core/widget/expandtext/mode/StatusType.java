/*
 * Two status values for expandable content: expand and contract.
 */
package com.ixtalor.sdk.core.widget.expandtext.mode;

public enum StatusType {
    STATUS_EXPAND, STATUS_CONTRACT;
}
