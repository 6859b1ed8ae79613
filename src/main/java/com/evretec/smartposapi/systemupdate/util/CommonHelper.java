package com.evretec.smartposapi.systemupdate.util;

import com.welbera.utils.shell.ShellCmdHelper;

public class CommonHelper {

	/**
	 * Writes what the store has written out to the storage (the shell's sync), so a power loss
	 * keeps it.
	 */
	public static void flush() {
		ShellCmdHelper.getInstance().sync();
	}
}
