/*
 * Holds intent action strings for the download and execution services, their queues and their
 * start/stop commands, plus two broadcast events. All but DOWNLOAD_EVENT and DOWNLOAD_BOOK_INFO
 * share one longer prefix, so sender and receiver must use these exact values.
 */
package com.altelin.ignitor.application;

public interface IDownloadConstants {

    /**
     * Actions that start or stop the download and execution services themselves.
     */
    String START_DOWNLOAD_SERVICE = "com.b2c.cengage.com.altelin.start.download.service";
    String START_EXECUTION_SERVICE = "com.b2c.cengage.com.altelin.start.execution.service";
    String STOP_DOWNLOAD_SERVICE = "com.b2c.cengage.com.altelin.stop.download.service";
    String STOP_EXECUTION_SERVICE = "com.b2c.cengage.com.altelin.stop.execution.service";
    /**
     * This and DOWNLOAD_BOOK_INFO use the shorter "com.altelin." prefix, unlike the other actions.
     */
    String DOWNLOAD_EVENT = "com.altelin.download.finished";
    /**
     * Start/stop actions for the download and execution queues.
     */
    String START_DOWNLOAD_QUEUE = "com.b2c.cengage.com.altelin.start.download.queue";
    String STOP_DOWNLOAD_QUEUE = "com.b2c.cengage.com.altelin.stop.download.queue";
    String START_EXECUTION_QUEUE = "com.b2c.cengage.com.altelin.start.execution.queue";
    String STOP_EXECUTION_QUEUE = "com.b2c.cengage.com.altelin.stop.execution.queue";
    /**
     * Act on downloading and execution together.
     */
    String START_BOTH = "com.b2c.cengage.com.altelin.start.both";
    String STOP_BOTH = "com.b2c.cengage.com.altelin.stop.both";
    /**
     * Start/stop a single download or execution.
     */
    String START_DOWNLOAD = "com.b2c.cengage.com.altelin.start.download";
    String STOP_DOWNLOAD = "com.b2c.cengage.com.altelin.stop.download";
    String START_EXECUTION = "com.b2c.cengage.com.altelin.start.execution";
    String STOP_EXECUTION = "com.b2c.cengage.com.altelin.stop.execution";
    /**
     * Broadcast when book info has been updated.
     */
    String DOWNLOAD_BOOK_INFO = "com.altelin.books.info.updated" ;
}
