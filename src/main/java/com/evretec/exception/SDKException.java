package com.evretec.exception;

import java.io.Serializable;

/**** SDK 业务异常: the code table of both backends (com.welbera.exception.SDKException extends it) ****/
public class SDKException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;
    //成功
    public static final String TERMINAL_CMD_RSP_CODE_OK[] = {"00", "成功(Success)"};
    //终端参数错误
    public static final String TERMINAL_CMD_RSP_CODE_ERR_PARAM[] = {"01", "终端参数错误Terminal parameter error"};
    //终端其他错误
    public static final String TERMINAL_CMD_RSP_CODE_ERR_OTHER[] = {"FF", "终端其他错误Terminal other error"};
    //通讯错误: the code is 0x2F + |executeId| of the transport
    public static final String COMMUNICATE_ERROR_BACK_CMD_ERROR[] = {"30", "返回指令错误Back command error"};
    public static final String COMMUNICATE_ERROR_LRC_ERROR[] = {"31", "LRC校验错误LRC error"};
    public static final String COMMUNICATE_ERROR_ETX_ERROR[] = {"33", "ETX错误ETX error"};
    public static final String COMMUNICATE_ERROR_STX_ERROR[] = {"34", "STX错误STX error"};
    public static final String COMMUNICATE_ERROR_TIMEOUT[] = {"35", "通讯超时Communication timeout"};
    public static final String COMMUNICATE_ERROR_IO_ERROR[] = {"36", "IO错误IO error"};
    public static final String COMMUNICATE_ERROR_OTHER[] = {"37", "通讯其他错误Communication other error"};
    public static final String COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED[] = {"3A", "指令服务未连接Command service disconnected"};
    //SDK错误
    public static final String SDK_CMD_ERROR_PARAM[] = {"E1", "参数错误Parameter error"};
    public static final String SDK_CMD_TERMINAL_RESULT[] = {"E2", "终端返回数据有误Terminal result error"};
    public static final String COMMUNICATE_ERR_RESULT_NULL[] = {"E3", "返回结果为空Result is null"};
    public static final String ERR_UNKNOWN[] = {"E4", "未知错误Unknown error"};

    private static final String SDK_ERRCODE[][] = new String[][]{TERMINAL_CMD_RSP_CODE_OK, TERMINAL_CMD_RSP_CODE_ERR_PARAM,
            TERMINAL_CMD_RSP_CODE_ERR_OTHER, COMMUNICATE_ERROR_BACK_CMD_ERROR, COMMUNICATE_ERROR_LRC_ERROR,
            COMMUNICATE_ERROR_ETX_ERROR, COMMUNICATE_ERROR_STX_ERROR, COMMUNICATE_ERROR_TIMEOUT, COMMUNICATE_ERROR_IO_ERROR,
            COMMUNICATE_ERROR_OTHER, COMMUNICATE_ERROR_COMMAND_SERVICE_DISCONNECTED, SDK_CMD_ERROR_PARAM,
            SDK_CMD_TERMINAL_RESULT, COMMUNICATE_ERR_RESULT_NULL, ERR_UNKNOWN};

    private String errCode;

    public SDKException(String errCode) {
        super(setErrMsg(errCode, errCode));
        this.errCode = errCode;
    }

    /**
     * Element 1, where given, is the message, so a row built with its own text keeps it.
     */
    public SDKException(String[] errInfo) {
        super(errInfo.length > 1 ? errInfo[1] : setErrMsg(errInfo[0], errInfo[0]));
        this.errCode = errInfo[0];
    }

    /**
     * The text of the row whose code matches, ignoring case; a code of no row is its own message.
     */
    private static String setErrMsg(String errCode, String errMsg) {
        for (String sdkErrCode[] : SDK_ERRCODE) {
            if (sdkErrCode[0].equalsIgnoreCase(errCode)) {
                errMsg = sdkErrCode[1];
            }
        }
        return errMsg;
    }

    public String getErrCode() {
        return errCode;
    }
}
