package com.welbera.utils.shell;

import java.io.IOException;

/**
 * Runs shell commands and reports their exit code (0 = success).
 */
public interface Shellmoniter
{
    int excuteCmd(String cmd) throws IOException, InterruptedException;

    /** Runs the commands in order, stopping at the first that fails; one code for them all. */
    int excuteCmd(String[] cmds) throws IOException, InterruptedException;
}
