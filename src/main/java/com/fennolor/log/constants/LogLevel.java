package com.fennolor.log.constants;

/**
 * Log levels in rising order. The name goes into each log line, and the order is the upload
 * threshold: LogUpload passes on the entries at or above its level.
 */
public enum LogLevel
{
    DEBUG,
    INFO,
    WARN,
    ERROR,
    IMPORTANT
}
