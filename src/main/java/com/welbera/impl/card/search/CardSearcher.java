package com.welbera.impl.card.search;

import android.util.Log;

import com.welbera.command.CommandCodec;
import com.welbera.command.rfconfig.RfConfig;
import com.welbera.data.bean.CommunicateResult;
import com.welbera.data.bean.LogicCardType;
import com.welbera.exception.SDKException;
import com.welbera.utils.StringUtil;

/**
 * Singleton that polls for an SLE44x2 logic card on a background thread and wraps the RF
 * configuration commands.
 */
public class CardSearcher extends CommandCodec {

    private final static String TAG = CardSearcher.class.getSimpleName();

    private static CardSearcher instance = null;
    /**
     * Volatile so the search thread sees the false written by stopSearch() or resetSearch() on
     * another thread.
     */
    private volatile boolean searching = false;
    private volatile SearchThread searchThread;

    synchronized public static CardSearcher getInstance() {
        if (instance == null) {
            instance = new CardSearcher();
        }
        return instance;
    }

    /**
     * 检测卡状态
     *
     * @param cardType 卡类别
     * @return 状态码
     * @throws SDKException 调接口异常
     */
    public int detectCard(byte cardType) throws SDKException {
        return RfConfig.getInstance().getStatus(cardType);
    }


    /**
     * Only one search runs at a time. A call made while a thread exists is ignored, and its
     * callback is never invoked. searchThread is cleared by resetSearch(), which the thread calls
     * before every callback, so a callback may start a new search.
     */
    public synchronized void startSearch(SearchCallback callback, long timeout) {
        if (searchThread == null) {
            searching = true;
            searchThread = new SearchThread(callback, timeout);
            Log.d(TAG, "InnerSearchThread: start thread, isSearching = " + searching);
            searchThread.start();
        }
    }

    /**
     * Only clears the flag; the thread exits at its next loop check, after the current status call
     * and up to 100 ms of sleep. No callback is sent for a stopped search, except for a result
     * already being handled.
     */
    public synchronized void stopSearch() {
        resetSearch();
    }

    /**
     * 激活卡
     *
     * @param cardType 卡类别
     * @throws SDKException 调接口异常
     */
    public int activate(byte cardType) throws SDKException {
        return RfConfig.getInstance().getRegister(cardType, (byte) 0x01);
    }

    /**
     * 去激活卡
     *
     * @param cardType 卡类别
     * @throws SDKException 调接口异常
     */
    public int deactivate(byte cardType) throws SDKException {
        return RfConfig.getInstance().getRegister(cardType, (byte) 0x02);
    }

    public CommunicateResult communicate(byte cardType, byte waitMode, byte datProtocol, int length, int timeout, byte[] dataBiz) throws SDKException {
        // length and timeout are cut to 16 bits before being encoded as two bytes each. For
        // example, 70000 becomes 70000 - 65536 = 4464.
        byte[] data = RfConfig.getInstance().transceive(cardType, waitMode, datProtocol, StringUtil.shortToByteArrayTwo((short) length), StringUtil.shortToByteArrayTwo((short) timeout), dataBiz);
        CommunicateResult result = new CommunicateResult();
        // The first response byte is the status code and the rest, if any, is read as an LLVAR
        // buffer from offset 1. A null or empty response returns a result with nothing set.
        if (data != null && data.length > 0) {
            result.setCode(data[0] & 0xFF);
            if (data.length > 2) {
                result.setResult(getLLVARBuffer(data, 1).data);
            }
        }
        return result;
    }

    /**
     * 明文命令透传
     *
     * @param cardType    卡类别
     * @param datProtocol
     * @param dataBiz
     * @return 是否成功
     * @throws SDKException 调接口异常
     */
    public boolean transmitPlain(byte cardType, byte datProtocol, byte[] dataBiz) throws SDKException {
        return communicate(cardType, (byte) 0x04, datProtocol, 0, 0, dataBiz).getCode() == 0;
    }

    /**
     * 有长度命令透传
     *
     * @param cardType    卡类别
     * @param datProtocol
     * @param length
     * @param dataBiz
     * @return 是否成功
     * @throws SDKException 调接口异常
     */
    public boolean transmitWithLength(byte cardType, byte datProtocol, int length, byte[] dataBiz) throws SDKException {
        return communicate(cardType, (byte) 0x02, datProtocol, length, 0, dataBiz).getCode() == 0;
    }

    /**
     * 读取数据
     *
     * @param cardType       卡类别
     * @param dataProtocol
     * @param referenceValue
     * @param blockNum
     * @return 读到的数据，失败返回null
     */
    public byte[] readData(byte cardType, byte dataProtocol, int referenceValue, int blockNum) {
        try {
            // referenceValue and blockNum travel in the length and timeout slots, so both are cut
            // to 16 bits. Returns null on a non-zero code or an SDKException.
            CommunicateResult result = communicate(cardType, (byte) 0x01, dataProtocol, referenceValue, blockNum, null);
            if (result.getCode() == 0) {
                return result.getResult();
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写数据
     *
     * @param cardType       卡类别
     * @param dataProtocol
     * @param blockNumberDat
     * @return 是否成功
     */
    private boolean writeData(byte cardType, byte dataProtocol, byte[] blockNumberDat) {
        try {
            // Returns false both on a non-zero code and on an SDKException.
            CommunicateResult result = communicate(cardType, (byte) 0x10, dataProtocol, 0, 0, blockNumberDat);
            if (result.getCode() == 0) {
                return true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void resetSearch() {
        searching = false;
        searchThread = null;
    }

    public interface SearchCallback {
        /**
         * 回调
         *
         * @param resultCode 0 找到逻辑卡;1 超时未找到;-1 异常 没找到
         * @param cardType   {@link LogicCardType#LOGICAL_CARD_TYPE_SLE44X2}
         */
        void onResult(final int resultCode, final byte cardType);
    }

    /**
     * The timeout is measured from construction with the wall clock, so a system clock change
     * shortens or lengthens it.
     */
    class SearchThread extends Thread {
        private SearchCallback callback;
        private long startTime;
        private long timeoutMs;

        private SearchThread(SearchCallback callback, long timeoutMs) {
            this.callback = callback;
            this.timeoutMs = timeoutMs;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            int searchResult;
            Log.e(TAG, "InnerSearchThread: isSearching = " + searching);
            while (searching && searchThread == this) {
                // Checked before each poll. With the 100 ms sleep, the timeout is only honoured to
                // roughly 100 ms plus the time of one status call.
                if (System.currentTimeMillis() - startTime > timeoutMs) {
                    resetSearch();
                    Log.e(TAG, "InnerSearchThread: over time !!!");
                    if (callback != null) {
                        callback.onResult(1, (byte) -1);
                    }
                    return;
                }
                try {
                    searchResult = RfConfig.getInstance().getStatus(LogicCardType.LOGICAL_CARD_TYPE_SLE44X2.getLogicCardType());
                    // 0xFE and 0x0F end the search with -1 and pass that status as cardType. 0xFF
                    // means no card yet, so polling continues. Any other value counts as a found
                    // card, and the value itself is passed as cardType.
                    if (searchResult == 0xFE || searchResult == 0x0F) {
                        Log.e(TAG, "InnerSearchThread: searchResult:" + searchResult);
                        resetSearch();
                        callback.onResult(-1, (byte) searchResult);
                    } else if (searchResult == 0xFF) {
                        Log.e(TAG, "InnerSearchThread: no cards detected");
                    } else {
                        resetSearch();
                        Log.e(TAG, "InnerSearchThread: logic card detected");
                        if (callback != null) {
                            callback.onResult(0, (byte) searchResult);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "InnerSearchThread: exception occurs, " + e.getMessage());
                    resetSearch();
                    if (callback != null) {
                        callback.onResult(-1, (byte) -1);
                    }
                }
                // An interrupt does not end the loop; only the searching flag or a newer search
                // does. After a result, the thread still sleeps once before it exits.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
