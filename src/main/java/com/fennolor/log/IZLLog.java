package com.fennolor.log;

import com.fennolor.log.constants.LogLevel;

/**
 * Logger contract. d, i, w and e log at rising levels with an optional step code, and important
 * also reports to Daizong. Path, retention days, console printing, local saving and upload level
 * are each set separately.
 */
public interface IZLLog
{
    /**
     * 设置日志的路径
     *
     * @param path 日志路径
     */
    void setPath(String path);

    /**
     * 设置日志保留天数，超过保留天数的日志会被删除
     *
     * @param day 保留天数
     */
    void setClearDay(int day);

    /**
     * 设置是否开启默认的日志输出Adnroid的Log中
     *
     * @param enable true:开启,false:关闭
     */
    void setPrintEnabled(boolean enable);

    /**
     * 设置是否将日志保存到本地
     *
     * @param enable true:开启,false:关闭
     */
    void setSaveEnabled(boolean enable);

    /**
     * 设置上传界别
     *
     * @param logLevel 上传界别
     */
    void setLogLevel(LogLevel logLevel);

    /***
     * 设置是否上传大宗
     * @param enable true:开启,false:关闭
     */
    void setUploadEnabled(boolean enable);

    /***
     * 设置大宗参数
     * @param gameId 游戏ID
     * @param gameChannel 游戏渠道
     * @param appKey 大宗appKey
     * @param roleId 角色ID
     */
    void setDaizongParameter(String gameId, String gameChannel, String appKey, String roleId);

    void d(String msg);

    void d(String stepCode, String msg);

    void i(String stepCode, String msg);

    void w(String stepCode, String msg);

    void e(String stepCode, String msg);

    void e(String stepCode, Exception e);

    /***
     * 输出日志，并上报大宗
     * @param stepCode 日志中步骤码
     * @param msg 日志
     */
    void important(String stepCode, String msg);
}
