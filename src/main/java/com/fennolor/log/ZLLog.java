/*
 * Singleton logger. When printing is on, it writes to the Android log. When saving is on and a
 * path is set, it appends "time|level|step|message" lines to one file per day. Step-coded calls
 * are posted as messages to a private HandlerThread; handleMessage then formats, saves and passes
 * each entry to LogUpload on that thread. d(String) alone formats and saves on the caller's thread
 * and never uploads. setPath and setClearDay both prune log files whose names are not dates inside
 * the keep window.
 */
package com.fennolor.log;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fennolor.log.constants.LogLevel;
import com.fennolor.log.upload.LogUpload;
import com.fennolor.log.utils.FileUtil;
import com.fennolor.log.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZLLog implements IZLLog, Handler.Callback
{
    private static final String TAG = "zulongsdklog";
    private static final String STEP_CODE = "STEP_CODE";
    private static final String LOG = "LOG";
    /**
     * Message.what value; it is the only code handleMessage acts on.
     */
    private static final int SAVE_AND_UPLOAD_LOG = 1111;
    /**
     * Delay in milliseconds before a posted entry is handled on the background thread.
     */
    private static final int SAVE_AND_UPLOAD_LOG_INTERVAL = 10;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ZLLog instance;
    private String mPath;
    private int mClearDay = 7;
    private boolean mPrintEnabled = false;
    private boolean mSaveEnabled = false;
    private LogUpload logUpload = new LogUpload();
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Counter appended to the worker thread name, so the first logger's thread is named
     * "LogUpload1".
     */
    private static int DISPATCHER_COUNT = 1;

    private ZLLog()
    {
        // mPath is always null during construction, so this call returns at once; the real pruning
        // happens in setPath.
        clearExpiredLogFile();
        mHandlerThread = new HandlerThread(LogUpload.class.getSimpleName() + DISPATCHER_COUNT);
        mHandlerThread.start();
        // The handler runs on the background looper with this object as its callback, so
        // handleMessage, file writes and uploads all happen off the caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        DISPATCHER_COUNT++;
    }

    /**
     * 单个实例
     *
     * @return 日志实例
     */
    public static ZLLog getInstance()
    {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads from each creating one.
        if (instance == null)
        {
            synchronized (ZLLog.class)
            {
                if (instance == null)
                {
                    instance = new ZLLog();
                }
            }
        }

        return instance;
    }

    /**
     * 设置日志路径
     *
     * @param path
     */
    public void setPath(String path)
    {
        mPath = path;
        clearExpiredLogFile();
    }

    /**
     * 设置日志缓存天数
     *
     * @param keepDay 日志缓存天数
     */
    public void setClearDay(int keepDay)
    {
        mClearDay = keepDay;
        // Runs pruning again at once, so lowering keepDay deletes newly expired files without
        // waiting for another setPath.
        clearExpiredLogFile();
    }

    /**
     * 是否在日志中输出
     *
     * @param printEnabled true/false
     */
    public void setPrintEnabled(boolean printEnabled)
    {
        mPrintEnabled = printEnabled;
        // Turning printing off can be overridden. If a file named sdklogprint.txt exists in the
        // parent folder of mPath, printing stays on. setPath must be called first for this check
        // to run.
        if (!printEnabled)
        {
            // Without a path yet there is no parent folder to look in.
            if (mPath == null || !mPath.contains("/"))
            {
                return;
            }

            String[] split = mPath.split("/");
            int length = split.length;
            String lastSegment = split[length - 1];
            // Removes the last segment and its slash. For example, "/sdcard/app/logs" has last
            // segment "logs" (4 chars), so substring(0, 16 - 4 - 1) gives "/sdcard/app".
            String parentPath = mPath.substring(0, mPath.length() - lastSegment.length() - 1);
            if (FileUtil.isFileExist(parentPath, "sdklogprint.txt"))
            {
                mPrintEnabled = true;
            }
        }
    }

    /**
     * 是否将日志保存到本地
     *
     * @param saveEnabled true/false
     */
    public void setSaveEnabled(boolean saveEnabled)
    {
        // saveLog reads this flag when each entry is handled, so a change also applies to entries
        // already queued.
        mSaveEnabled = saveEnabled;
    }

    /**
     * 设置日志上传级别
     *
     * @param logLevel
     */
    @Override
    public void setLogLevel(LogLevel logLevel)
    {
        logUpload.setLogLevel(logLevel);
    }

    /***
     * 设置是否上传大宗
     * @param uploadEnabled true:开启, false:关闭
     */
    @Override
    public void setUploadEnabled(boolean uploadEnabled)
    {
        logUpload.setUploadEnabled(uploadEnabled);
    }

    /***
     * 设置大宗参数
     * @param gameId 游戏ID
     * @param gameChannel 游戏渠道
     * @param appKey 大宗appKey
     * @param roleId 角色ID
     */
    @Override
    public void setDaizongParameter(String gameId, String gameChannel, String appKey, String roleId)
    {
        logUpload.setDaizongParameter(gameId, gameChannel, appKey, roleId);
    }

    /**
     * 输出一条Debug日志
     *
     * @param message
     */
    @Override
    public void d(String message)
    {

        if (mPrintEnabled)
            Log.d(TAG, message);
        // Uses an empty step code, so the written line has an empty step field between two
        // separators.
        String log = formatLog("", message, LogLevel.DEBUG);
        saveLog(log);
    }

    /**
     * 输出一条Debug日志
     *
     * @param stepCode 当前的步骤
     * @param message  消息
     */
    @Override
    public void d(String stepCode, String message)
    {
        if (mPrintEnabled)
            Log.d(TAG, stepCode + "|" + message);
        postLogTask(stepCode, message, LogLevel.DEBUG);
    }


    /**
     * 输出一条Info日志
     *
     * @param stepCode 当前的步骤
     * @param message  消息
     */
    @Override
    public void i(String stepCode, String message)
    {

        if (mPrintEnabled)
            Log.i(TAG, stepCode + "|" + message);
        postLogTask(stepCode, message, LogLevel.INFO);
    }

    /**
     * 输出一条Warn日志
     *
     * @param stepCode 当前的步骤
     * @param message  错误码和消息
     */
    @Override
    public void w(String stepCode, String message)
    {
        if (mPrintEnabled)
            Log.w(TAG, stepCode + "|" + message);
        postLogTask(stepCode, message, LogLevel.WARN);
    }

    /**
     * 输出一条Error日志
     *
     * @param stepCode 当前的步骤
     * @param message  错误码和消息
     */
    @Override
    public void e(String stepCode, String message)
    {
        if (mPrintEnabled)
            Log.e(TAG, stepCode + "|" + message);
        postLogTask(stepCode, message, LogLevel.ERROR);
    }

    /**
     * 输出一条Error日志
     *
     * @param stepCode 当前的步骤
     * @param e        错误异常堆栈
     */
    @Override
    public void e(String stepCode, Exception e)
    {
        // getMessage may be null. formatLog then leaves the message field empty, and only the
        // printed log shows the stack trace.
        String message = e.getMessage();
        if (mPrintEnabled)
        {
            Log.e(TAG, stepCode);
            Log.e(TAG, "", e);
        }
        postLogTask(stepCode, message, LogLevel.ERROR);
    }

    @Override
    public void important(String stepCode, String message)
    {
        if (mPrintEnabled)
            Log.i(TAG, stepCode + "|" + message);
        postLogTask(stepCode, message, LogLevel.IMPORTANT);
    }

    private void postLogTask(String stepCode, String message, LogLevel logLevel)
    {
        // Message.obtain(mHandler) sets the handler as target. The level travels in obj and the
        // two strings travel in the Bundle.
        Message msg = Message.obtain(mHandler);
        msg.what = SAVE_AND_UPLOAD_LOG;
        msg.obj = logLevel;
        Bundle bundle = new Bundle();
        bundle.putString(STEP_CODE, stepCode);
        bundle.putString(LOG, message);
        msg.setData(bundle);
        // Each entry is handled about 10 ms after the call, in the order posted from one thread.
        mHandler.sendMessageDelayed(msg, SAVE_AND_UPLOAD_LOG_INTERVAL);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case SAVE_AND_UPLOAD_LOG:
                saveAndUploadLog(msg.getData().getString(STEP_CODE), msg.getData().getString(LOG), (LogLevel) msg.obj);
                break;
        }
        // Returns true for every message, so the Handler never falls back to its own
        // handleMessage.
        return true;
    }

    /**
     * 保存到本地并发送到服务器
     *
     * @param stepCode
     * @param message
     * @param logLevel
     */
    private void saveAndUploadLog(String stepCode, String message, LogLevel logLevel)
    {
        String log = formatLog(stepCode, message, logLevel);
        saveLog(log);
        logUpload.upload(stepCode, "", message, logLevel);
    }

    /**
     * 将日志保存到本地文件
     *
     * @param log
     */
    private void saveLog(String log)
    {
        // Lines are dropped, not buffered, while no path is set or saving is off.
        if (mPath == null)
        {
            return;
        }

        if (!mSaveEnabled)
        {
            return;
        }

        // One file per day, named by TimeUtil.getDate plus ".log". Each line is appended with a
        // trailing newline.
        String fileName = TimeUtil.getDate() + ".log";
        FileUtil.appendMessage(mPath, fileName, log + "\n");
    }

    /**
     * 删除过期日志
     */
    private void clearExpiredLogFile()
    {
        if (null == mPath)
            return;

        // 遍历所有文件
        String[] files = FileUtil.getFiles(mPath);
        if (null == files || files.length == 0)
            return;

        // 判断文件是否合法
        for (String file : files)
        {
            // 如果文件异常，删除文件
            if (!isValidFile(file))
            {
                // Deletes every file that fails isValidFile. This includes any file in the folder
                // whose name is not a date, not only expired logs.
                FileUtil.deleteFile(mPath, file);
            }
        }

    }

    /**
     * 检测改文件是否合法
     *
     * @param fileName
     * @return
     */
    private boolean isValidFile(String fileName)
    {
        if (fileName == null)
        {
            return false;
        }

        if (fileName.contains("."))
        {
            // Keeps only the text before the first dot. A name with several dots is therefore
            // judged by its first part alone.
            fileName = fileName.split("\\.")[0];
        }

        // 文件名不符合规格
        if (!TimeUtil.isDate(fileName))
        {
            return false;
        }

        Date date;
        Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            // The pattern yields local midnight of that day, so the age below is counted from
            // midnight.
            date = sdf.parse(fileName);
        }
        catch (ParseException e)
        {
            Log.e("", "", e);
            return false;
        }

        long diff = nowDate.getTime() - date.getTime();
        // Whole days, truncated. With mClearDay 7, a file at noon seven days later has diff 7.5
        // days, so day is 7 and the file is deleted; ages 0 to 6 are kept.
        int day = (int) (diff / (1000 * 60 * 60 * 24));
        // A date less than a day in the future truncates to 0 and is kept. A date further ahead
        // gives a negative day and is deleted.
        if (day < mClearDay && day >= 0)
        {
            return true;
        }

        return false;
    }

    private String formatLog(String stepCode, String message, LogLevel level)
    {
        String log = "";
        // The three separators are always written, so a null level, step or message leaves an
        // empty field rather than shifting the fields.
        log += TimeUtil.getDateTime() + "|";

        if (level != null)
        {
            log += level;
        }
        log += "|";

        if (stepCode != null && !"".equals(stepCode))
        {
            log += stepCode;
        }
        log += "|";

        if (message != null && !"".equals(message))
        {
            log += message;
        }
        return log;
    }

}
