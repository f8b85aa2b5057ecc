package com.fennolor.log.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the log directory. Files are named by directory and bare file name.
 */
public class FileUtil
{
    private static final String TAG = "zulongsdklog";

    public static boolean isFileExist(String dir, String fileName)
    {
        if (dir == null || fileName == null)
        {
            return false;
        }
        return new File(dir, fileName).isFile();
    }

    /**
     * Appends the text to the file, creating the directory and the file when they are missing.
     */
    public static void appendMessage(String dir, String fileName, String text)
    {
        File directory = new File(dir);
        if (!directory.isDirectory() && !directory.mkdirs())
        {
            Log.e(TAG, "cannot create log dir " + dir);
            return;
        }

        Writer writer = null;
        try
        {
            writer = new OutputStreamWriter(new FileOutputStream(new File(directory, fileName), true),
                    StandardCharsets.UTF_8);
            writer.write(text);
        }
        catch (IOException e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * The bare names of the files in the directory, or null when it cannot be listed.
     */
    public static String[] getFiles(String dir)
    {
        if (dir == null)
        {
            return null;
        }
        return new File(dir).list();
    }

    public static void deleteFile(String dir, String fileName)
    {
        File file = new File(dir, fileName);
        if (file.exists() && !file.delete())
        {
            Log.e(TAG, "cannot delete " + file.getPath());
        }
    }
}
