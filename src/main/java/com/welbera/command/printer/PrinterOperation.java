/*
 * Builds printer commands as a two-byte header plus a parameter block, sends each through the
 * shared Transfer singleton, and turns the reply into a boolean, a PrintRespCode or an updated
 * Offset. Every method throws SDKException with the terminal's code when the reply code differs
 * from the first TERMINAL_CMD_RSP_CODE_OK entry, so return values only describe accepted commands.
 * Status bytes from the printer are decoded by toPrintRespCode, and an accepted reply with no
 * parameters maps to PRINT_UNKNOWN_ERROR.
 */
package com.welbera.command.printer;

import com.welbera.command.Transfer;
import com.welbera.command.CommandCodec;
import com.welbera.data.bean.RespResult;
import com.welbera.exception.SDKException;
import com.welbera.impl.graphics.Offset;
import com.welbera.smartposapi.printer.PrintRespCode;
import com.welbera.utils.LengthUtil;

public class PrinterOperation extends CommandCodec {

    private static PrinterOperation instance = null;

    /**
     * Lazily creates the single instance; the method is synchronized so concurrent first calls
     * cannot create two.
     */
    public static synchronized PrinterOperation getInstance() {
        if (instance == null) {
            instance = new PrinterOperation();
        }
        return instance;
    }

    /**
     * Sends the header with no parameters; true means only that the terminal accepted the command,
     * since a failure throws instead of returning false.
     */
    public boolean checkPrinter() throws SDKException {
        byte[] header = new byte[]{0x1B, 0x49};
        RespResult respResult = Transfer.getInstance().translate(header, null, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        return true;
    }

    public PrintRespCode getPrintStatus() throws SDKException {
        byte[] header = new byte[]{0x1B, 0x47};
        byte[] data = new byte[]{0x53};
        RespResult respResult = Transfer.getInstance().translate(header, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        byte[] params = respResult.getParams();
        if (params != null && params.length > 0) {
            return toPrintRespCode(params[0]);
        }
        // An accepted reply without a status byte is reported as PRINT_UNKNOWN_ERROR rather than
        // as success.
        return PrintRespCode.PRINT_UNKNOWN_ERROR;
    }

    public boolean setPrintParams(byte gray, byte multiple) throws SDKException {
        byte[] header = new byte[]{0x1B, 0x46};
        byte[] data = new byte[]{gray, multiple};
        RespResult respResult = Transfer.getInstance().translate(header, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        return true;
    }

    public PrintRespCode printData(byte format, byte magnification, byte alignment, byte[] logoPath, byte[] title, byte[] data) throws SDKException {
        byte[] header = new byte[]{0x1B, 0x50};
        // Title and data are required, while logoPath may be null and is then sent as a zero
        // length.
        if (title == null || data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Layout: 3 setting bytes, LLVAR logo path, raw title, LLVAR data
        int logoPathLength = (logoPath != null ? logoPath.length + 2 : 2);
        int titleLength = title.length;
        int dataLength = data.length + 2;
        // For example, a 10-byte logo path, a 4-byte title and 20-byte data give 3 + 12 + 4 + 22 =
        // 41 bytes.
        byte[] params = new byte[3 + logoPathLength + titleLength + dataLength];
        params[0] = format;
        params[1] = magnification;
        params[2] = alignment;
        int offset = 3;
        if (logoPath != null) {
            byte[] logoPathLengthBytes = LengthUtil.len2LLVAR(logoPath.length);
            params[offset++] = logoPathLengthBytes[0];
            params[offset++] = logoPathLengthBytes[1];
            System.arraycopy(logoPath, 0, params, offset, logoPath.length);
            offset += logoPath.length;
        } else {
            params[offset++] = 0;
            params[offset++] = 0;
        }
        System.arraycopy(title, 0, params, offset, title.length);
        offset += title.length;
        byte[] dataLengthBytes = LengthUtil.len2LLVAR(data.length);
        params[offset++] = dataLengthBytes[0];
        params[offset++] = dataLengthBytes[1];
        System.arraycopy(data, 0, params, offset, data.length);
        // The third argument is 10000 here, twice the 5000 used by the other printer commands.
        RespResult respResult = Transfer.getInstance().translate(header, params, 10000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        params = respResult.getParams();
        if (params != null && params.length > 0) {
            return toPrintRespCode(params[0]);
        }
        return PrintRespCode.PRINT_UNKNOWN_ERROR;
    }

    public boolean setPrinterSettings(Offset offset) throws SDKException{

        byte[] header = new byte[]{0x1B, 0x51};
        // The byte casts keep only the low eight bits of each offset value.
        byte[] data = new byte[]{(byte) offset.offsetX, (byte) offset.offsetY};
        RespResult respResult = Transfer.getInstance().translate(header, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        return true;
    }

    public void loadPrinterSettings(Offset offset) throws SDKException{

        byte[] header = new byte[]{0x1B, 0x52};
        // Only offsetX is sent. The first reply byte, if there is one, overwrites offsetY in the
        // caller's object; otherwise offsetY keeps its old value.
        byte[] data = new byte[]{(byte) offset.offsetX};
        RespResult respResult = Transfer.getInstance().translate(header, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
        byte[] params = respResult.getParams();
        if (params != null && params.length > 0) {
            offset.offsetY = params[0];
        }
    }

    /**
     * Checks bits in a fixed priority: zero is success, then 8 is paper lack, 32 is too hot and 64
     * is busy. For example, 0x28 has both 8 and 32 set and yields PRINT_PAPER_LACK, while 0x01
     * matches none and stays PRINT_UNKNOWN_ERROR.
     */
    private PrintRespCode toPrintRespCode(byte result) {
        PrintRespCode rcode = PrintRespCode.PRINT_UNKNOWN_ERROR;
        if ((result & 255) == 0) {
            rcode = PrintRespCode.PRINT_SUCCESS;
        } else if ((result & 8) == 8) {
            rcode = PrintRespCode.PRINT_PAPER_LACK;
        } else if ((result & 32) == 32) {
            rcode = PrintRespCode.PRINT_TOO_HOT;
        } else if ((result & 64) == 64) {
            rcode = PrintRespCode.PRINT_BUSY;
        }
        return rcode;
    }
}
