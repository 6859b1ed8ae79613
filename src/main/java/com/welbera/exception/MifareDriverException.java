/*
 * Checked exception for Mifare card driver failures that carries a two-character status code. Its
 * message is looked up in a fixed table of code/description pairs. The String and String[]
 * constructors look the code up, while the two-argument constructor keeps the caller's message as
 * given.
 */
package com.welbera.exception;

public class MifareDriverException extends Exception {
    private static final long serialVersionUID = 1L;
    public static final String SUCCESS[] = { "00", "执行成功(Success)" };
    public static final String BLOCK_ERROR[]={"01","块号错误(Block number error)"};
    public static final String OPERATE_ERROR[]=  {"02","执行错误(Execution error)"};;
    public static final String KEY_TYPE[]=  {"03","密钥类型错误(KEY type error)"};;
    public static final String OTHER[]=  {"ff","其他错误(Other error)"};;
    private static final String TERMINAL_CMD_ERRCODE[][] = new String[][] { SUCCESS,
            BLOCK_ERROR, OPERATE_ERROR, KEY_TYPE,
                   OTHER };
    private String errCode;

    public MifareDriverException(String errCode) {
        super(setErrMsg(errCode));
        this.errCode = errCode;
    }

    /**
     * Meant for the public pairs such as BLOCK_ERROR; only element 0 is read and the message is
     * looked up again in the table.
     */
    public MifareDriverException(String[] info) {
        super(setErrMsg(info[0]));
        this.errCode = info[0];
    }

    public MifareDriverException(String errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
    }

    /**
     * Scans the whole table, matching case-insensitively, so "FF" finds the "ff" entry; an
     * unlisted code such as "7e" keeps the default text, and a null code throws
     * NullPointerException.
     */
    private static String setErrMsg(String _errCode) {
        String ret = "(其他错误,未在错误列表)Other error";
        for (String[] element : MifareDriverException.TERMINAL_CMD_ERRCODE) {
            if (_errCode.equalsIgnoreCase(element[0])) {
                ret = element[1];
            }
        }
        return ret;
    }

    public String getErrCode() {
        return this.errCode;
    }

}
