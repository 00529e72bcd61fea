/*
 * Contract for sending report states and releasing the reporting connection.
 */
package com.ixtalor.sdk.ui.report;

public interface IReportTaskProvider {
    
    void finish();
    
    void send(int state);
    
}
