package com.welbera.utils.shell;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the commands through the system shell (sh -c) as a process of its own, logs what they
 * print and returns the exit code.
 */
public class ShellmoniterImp implements Shellmoniter
{
    private static final String TAG = "ShellmoniterImp";

    @Override
    public int excuteCmd(String cmd) throws IOException, InterruptedException
    {
        return excuteCmd(new String[]{cmd});
    }

    @Override
    public int excuteCmd(String[] cmds) throws IOException, InterruptedException
    {
        Process process = new ProcessBuilder("sh", "-c", TextUtils.join(" && ", cmds))
                .redirectErrorStream(true).start();
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                Log.d(TAG, line);
            }
            return process.waitFor();
        }
        finally
        {
            br.close();
            process.destroy();
        }
    }
}
