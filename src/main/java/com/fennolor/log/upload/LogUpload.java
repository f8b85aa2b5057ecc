package com.fennolor.log.upload;

import com.fennolor.daizong.DaiZong;
import com.fennolor.log.constants.LogLevel;

/**
 * Hands log steps to DaiZong's step report. Upload is off until setUploadEnabled(true); then each
 * entry at or above the upload level (IMPORTANT by default) is reported. The DaiZong parameters
 * go to the native side once before the first report after they are set.
 */
public class LogUpload
{
    private LogLevel mLogLevel = LogLevel.IMPORTANT;
    private boolean mUploadEnabled = false;
    private String mGameId = "";
    private String mGameChannel = "";
    private String mAppKey = "";
    private String mRoleId = "";
    private boolean mParameterSent = false;

    public synchronized void setLogLevel(LogLevel logLevel)
    {
        if (logLevel != null)
        {
            mLogLevel = logLevel;
        }
    }

    public synchronized void setUploadEnabled(boolean uploadEnabled)
    {
        mUploadEnabled = uploadEnabled;
    }

    public synchronized void setDaizongParameter(String gameId, String gameChannel, String appKey, String roleId)
    {
        mGameId = orEmpty(gameId);
        mGameChannel = orEmpty(gameChannel);
        mAppKey = orEmpty(appKey);
        mRoleId = orEmpty(roleId);
        mParameterSent = false;
    }

    /**
     * Runs on ZLLog's handler thread.
     *
     * @param stepCode 步骤码
     * @param errorCode 错误码
     * @param message 日志
     * @param logLevel 级别
     */
    public synchronized void upload(String stepCode, String errorCode, String message, LogLevel logLevel)
    {
        if (!mUploadEnabled || logLevel == null || logLevel.compareTo(mLogLevel) < 0)
        {
            return;
        }

        if (!mParameterSent)
        {
            DaiZong.dzZLSetSdkParams(mGameId, mAppKey, mGameChannel, mRoleId);
            mParameterSent = true;
        }
        DaiZong.dzLogZLSDKStepLogReport(logLevel.name(), orEmpty(stepCode), orEmpty(errorCode), orEmpty(message));
    }

    private static String orEmpty(String text)
    {
        return text == null ? "" : text;
    }
}
