/*
 * Polls magnetic-stripe, contact IC and contactless readers for a card on one background thread,
 * and reports each outcome to a separate callback for each reader. A searchCard call sets the open
 * flag, timeout and start time for each reader chosen by the cardType bitmask, then starts a
 * SearchCardThread if none is running. The thread queries each open reader about every 100 ms
 * until one finds a card, times out or throws. A found card runs endSearch, which clears every
 * flag and the thread reference, so the next searchCard starts a fresh thread. stopSearch clears
 * flags from the caller's side, and the loop exits once all three flags are false.
 */
package com.welbera.smartposapi.card;

import android.util.Log;

import com.welbera.command.magcard.CmdMagcard;
import com.welbera.command.terminal.TerminalCommands;
import com.welbera.data.bean.RFSearchResult;
import com.welbera.exception.SDKException;
import com.welbera.impl.card.CardTimerTask;
import com.welbera.smartposapi.callback.IcCardSearchCallback;
import com.welbera.smartposapi.callback.MagCardSearchCallback;
import com.welbera.smartposapi.callback.RfSearchCallback;
import com.welbera.smartposapi.icc.Icc;

public class CardReader {

    private static final String TAG = CardReader.class.getSimpleName();

    /**
     * Result codes handed to the search callbacks: SUCCESS when a card is found, OVERTIME when
     * that reader's timeout has elapsed, FAIL when a query to the reader throws.
     */
    public final static int SUCCESS = 0;
    public final static int OVERTIME = 1;
    public final static int FAIL = -1;

    /**
     * Bit flags for cardType. Each combined constant is the OR of its parts, e.g.
     * MAGNETIC_AND_IC_CARD = 0b01 | 0b10 = 0b11, and searchCard tests each bit on its own.
     */
    public static final int MAGNETIC_CARD = 0b0000_0001;
    public static final int IC_CARD = 0b0000_0010;
    public static final int MAGNETIC_AND_IC_CARD = 0b0000_0011;

    public static final int NON_CONTACT_CARD = 0b0000_0100;
    public static final int NON_CONTACT_AND_MAGNETIC_CARD = 0b0000_0101;
    public static final int NON_CONTACT_AND_IC_CARD = 0b0000_0110;
    public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 0b0000_0111;

    public static final byte CARD_TYPE_CPU = 0x01;
    public static final byte CARD_TYPE_M1 = 0x02;

    // 单例
    private static CardReader self = null;

    /**
     * Written both by callers and by the search thread, hence volatile; the thread queries a
     * reader only while its flag is true.
     */
    private volatile boolean magcOpen = false;// 磁卡打开
    private volatile boolean icOpen = false;// 插卡打开
    private volatile boolean rfOpen = false;// 射频打开

    /**
     * Loop condition of SearchCardThread. It is cleared by endSearch, or by the thread itself when
     * every open flag is false.
     */
    private volatile boolean isStartSearch = false;// 是否开始搜卡线程

    /**
     * Timeouts are held in milliseconds and compared against System.currentTimeMillis() minus the
     * matching start time.
     */
    private long magTimeout = 0;
    private long icTimeout = 0;
    private long rfTimeout = 0;
    private long magStartTime = 0;
    private long icStartTime = 0;
    private long rfStartTime = 0;

    /**
     * Used when timeout is 0. The int overloads then scale it by 1000, while the long overload
     * uses it directly as milliseconds.
     */
    private final long MAX_TIMEOUT =  9999999;

    // 第一次进行搜
    private boolean firstSearch = false;

    // 回调函数
    private MagCardSearchCallback magCardSearchCallback = null;
    private IcCardSearchCallback icCardSearchCallback = null;
    private RfSearchCallback rfSearchCallback = null;

    /**
     * Non-null while a search thread runs. searchCard starts a new thread only when this is null,
     * and endSearch or the exiting thread resets it.
     */
    private SearchCardThread searchCardThread = null;

    private CardReader() {

    }

    /**
     * Creates the single shared instance on first use; synchronized so that two first callers
     * cannot create two instances.
     */
    public static synchronized CardReader getInstance() {
        if (null == self) {
            self = new CardReader();
        }
        return self;
    }

    /**
     * 询问磁卡读卡器状态
     */
    public boolean isMagOpen() {
        Log.d(TAG, "isMagOpen: magcOpen =  " + magcOpen);
        return magcOpen;
    }


    /**
     * timeout and keepTime are in seconds. keepTime reaches only a newly created SearchCardThread;
     * if a thread is already running, it queries the added readers with its existing keep time.
     */
    public synchronized void searchCard(int cardType, int timeout, int keepTime) {
        Log.d(TAG, "searchCard1: type = " + cardType + ", timeout = " + timeout + ", keeptime = " + keepTime);

        int type = cardType;

        if ((type & NON_CONTACT_CARD) == NON_CONTACT_CARD) {// 开启射频搜卡
            Log.d(TAG, "searchCard1: rf branch.. ");
            rfOpen = true;
            // Example: timeout 30 gives 30 * 1000 = 30000 ms; timeout 0 means MAX_TIMEOUT seconds.
            rfTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            rfTimeout = rfTimeout * 1000;
            rfStartTime = System.currentTimeMillis();
        }

        if ((type & MAGNETIC_CARD) == MAGNETIC_CARD) {// 开启磁条卡卡搜卡
            try {
                Log.d(TAG, "searchCard1: openMagCardReader, mag branch.. ");
                // A failure to open the mag reader is only logged. magcOpen is still set, so the
                // thread keeps querying it, and a query exception then reports FAIL.
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                Log.d(TAG, "searchCard1: openMagCardReader exception, " + e.getMessage());
                e.printStackTrace();
            }
            magcOpen = true;
            magTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            magTimeout = magTimeout * 1000;
            magStartTime = System.currentTimeMillis();
        }

        if ((type & IC_CARD) == IC_CARD) {// 开启接触式IC卡搜卡
            Log.d(TAG, "searchCard1: insert branch.. ");
            icOpen = true;
            icTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            icTimeout = icTimeout * 1000;
            icStartTime = System.currentTimeMillis();
        }

        // A call made while a thread runs only refreshes the flags and timeouts, which the running
        // loop reads on its next pass.
        if (searchCardThread == null) {
            Log.d(TAG, "searchCard1: start SearchCardThread.. ");
            isStartSearch = true;
            searchCardThread = new SearchCardThread(keepTime);
            searchCardThread.start();
        }
    }

    /**
     * Same as the first overload, but a new thread gets the default keep time of 30 s.
     */
    public synchronized void searchCard(int cardType, int timeout) {
        Log.d(TAG, "searchCard2: type = " + cardType + ", int timeout = " + timeout);

        int type = cardType;

        if ((type & NON_CONTACT_CARD) == NON_CONTACT_CARD) {// 开启射频搜卡
            Log.d(TAG, "searchCard2: rf branch.. ");
            rfOpen = true;
            rfTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            rfTimeout = rfTimeout * 1000;
            rfStartTime = System.currentTimeMillis();
        }

        if ((type & MAGNETIC_CARD) == MAGNETIC_CARD) {// 开启磁条卡卡搜卡
            try {
                Log.d(TAG, "searchCard2: openMagCardReader, mag branch");
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                Log.d(TAG, "searchCard2: openMagCardReader exception, " + e.getMessage());
                e.printStackTrace();
            }
            magcOpen = true;
            magTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            magTimeout = magTimeout * 1000;
            magStartTime = System.currentTimeMillis();
        }

        if ((type & IC_CARD) == IC_CARD) {// 开启接触式IC卡搜卡
            Log.d(TAG, "searchCard2: insert branch.. ");
            icOpen = true;
            icTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            icTimeout = icTimeout * 1000;
            icStartTime = System.currentTimeMillis();
        }

        if (searchCardThread == null) {
            Log.d(TAG, "searchCard2: start SearchCardThread.. ");
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }

    }

    /**
     * Unlike the int overloads, timeout is not multiplied by 1000, so it is read as milliseconds;
     * with timeout 0 the limit is MAX_TIMEOUT ms.
     */
    public synchronized void searchCard(int cardType, long timeout) {
        Log.d(TAG, "searchCard3: type = " + cardType + ", long timeout = " + timeout);

        int type = cardType;

        if ((type & NON_CONTACT_CARD) == NON_CONTACT_CARD) {// 开启射频搜卡
            Log.d(TAG, "searchCard3: rf branch.. ");
            rfOpen = true;
            rfTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            rfStartTime = System.currentTimeMillis();
        }

        if ((type & MAGNETIC_CARD) == MAGNETIC_CARD) {// 开启磁条卡卡搜卡
            try {
                Log.d(TAG, "searchCard3: openMagCardReader, mag branch");
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                Log.d(TAG, "searchCard3: openMagCardReader exception, " + e.getMessage());
                e.printStackTrace();
            }
            magcOpen = true;
            magTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            magStartTime = System.currentTimeMillis();
        }

        if ((type & IC_CARD) == IC_CARD) {// 开启接触式IC卡搜卡
            Log.d(TAG, "searchCard3: insert branch.. ");
            icOpen = true;
            icTimeout = timeout != 0 ? timeout : MAX_TIMEOUT;
            icStartTime = System.currentTimeMillis();
        }

        if (searchCardThread == null) {
            Log.d(TAG, "searchCard3: start SearchCardThread.. ");
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    }

    /**
     * Not synchronized: it only clears flags. The search thread sees them through volatile reads
     * and exits once all three are false.
     */
    public void stopSearch(int cardType) {
        Log.d(TAG, "stopSearch: type = " + cardType);

        if ((cardType & MAGNETIC_CARD) == MAGNETIC_CARD) {
            magcOpen = false;
            try {
                Log.d(TAG, "stopSearch: closeMagCardReader ");
                CmdMagcard.getInstance().closeMagCardReader();
            } catch (SDKException e) {
                Log.d(TAG, "stopSearch: closeMagCardReader exception, " + e.getMessage());
                e.printStackTrace();
            }
        }

        if ((cardType & IC_CARD) == IC_CARD) {
            Log.d(TAG, "stopSearch: insert branch.. ");
            icOpen = false;
        }

        if ((cardType & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
            Log.d(TAG, "stopSearch: rf branch.. ");
            rfOpen = false;
        }

        // closeCardReader is skipped while CardTimerTask reports that it is running; the RF and
        // contact success paths start that timer.
        if (!CardTimerTask.isRunning()) {
            Log.d(TAG, "stopSearch: closeCardReader");
            closeCardReader();
        }
    }

    /**
     * Exceptions from the stop command are logged and swallowed, so callers never see a failure
     * from it.
     */
    public void closeCardReader() {
        Log.d(TAG, "closeCardReader: stop all card searching");
        try {
            CmdMagcard.getInstance().stopSearch();
        } catch (SDKException e) {
            Log.d(TAG, "closeCardReader: exception occurs, " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "closeCardReader: finished.. ");
    }

    public void setMagCardSearchCallback(MagCardSearchCallback magCardSearchCallback) {
        this.magCardSearchCallback = magCardSearchCallback;
    }

    public void setIcCardSearchCallback(IcCardSearchCallback icCardSearchCallback) {
        this.icCardSearchCallback = icCardSearchCallback;
    }

    public void setRfSearchCallback(RfSearchCallback rfSearchCallback) {
        this.rfSearchCallback = rfSearchCallback;
    }

    /**
     * Runs on the search thread. It returns true only when a swipe is detected, which ends the
     * whole search. A timeout or query error turns off just the mag reader and returns false, so
     * the other readers keep being queried.
     */
    private boolean searchMagCard(long currentTime) {
        Log.d(TAG, "searchMagCard: curTime = " + currentTime);
        boolean ret = false;

        Log.d(TAG, "searchMagCard: magStartTime = " + magStartTime);
        Log.d(TAG, "searchMagCard: magTimeout = " + magTimeout);

        // Example: with a start of 1000 and magTimeout 30000, at 31001 the elapsed 30001 exceeds
        // the limit. OVERTIME is then reported once, because magcOpen is cleared.
        if (currentTime - magStartTime > magTimeout) {
            try {
                Log.d(TAG, "searchMagCard: closeMagCardReader");
                CmdMagcard.getInstance().closeMagCardReader();
            } catch (Exception e) {
                Log.d(TAG, "searchMagCard: closeMagCardReader exception = " + e.getMessage());
                e.printStackTrace();
            }
            magcOpen = false;
            // 超时 刷卡
            Log.d(TAG, "searchMagCard: OVERTIME !!!");
            if (magCardSearchCallback != null) {
                magCardSearchCallback.onSearchResult(OVERTIME);
            }
        } else {

            try {
                int ret1 = CmdMagcard.getInstance().getSwipingCardStatus();
                Log.d(TAG, "searchMagCard: getSwipingCardStatus, state = " + ret1);

                // Status 0 is treated as a completed swipe; any other value leaves the search
                // running.
                if (ret1 == 0) {
                    // The other open readers are powered down before endSearch clears their flags.
                    if (icOpen) {
                        Log.d(TAG, "searchMagCard: powerDown INIT_TYEP_IC");
                        Icc.getInstance().powerDown((byte) 0);
                    }

                    if (rfOpen) {
                        Log.d(TAG, "searchMagCard: powerDown INIT_TYEP_RF");
                        Icc.getInstance().powerDown((byte) 4);
                    }
                    endSearch();// 有卡信息则停止搜卡
                    Log.d(TAG, "searchMagCard: RESULT_SUCCESS !");
                    // 有卡信息
                    if (magCardSearchCallback != null) {
                        magCardSearchCallback.onSearchResult(SUCCESS);
                    }
                    ret = true;
                }

            } catch (Exception e) {
                Log.d(TAG, "searchMagCard: exception is = " + e.getMessage());
                e.printStackTrace();
                magcOpen = false;
                // 查询结果异常
                Log.d(TAG, "searchMagCard: FAIL !!!");
                if (magCardSearchCallback != null) {
                    magCardSearchCallback.onSearchResult(FAIL);
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only when a card answered, and then the whole search is ended. The timeout and
     * exception paths switch off RF alone.
     */
    private boolean searchRFCard(long curTime, int rfKeepTime) {
        Log.d(TAG, "searchRFCard: curTime = " + curTime);
        Log.d(TAG, "searchRFCard: rfKeepTime = " + rfKeepTime);
        Log.d(TAG, "searchRFCard: rfTimeout = " + rfTimeout);

        // 超时
        if (curTime - rfStartTime > rfTimeout) {
            Log.d(TAG, "searchRFCard: OVERTIME !");
            rfOpen = false;
            if (rfSearchCallback != null) {
                rfSearchCallback.onSearchResult(OVERTIME, 0, null, null);
            }

            try {
                Log.d(TAG, "searchRFCard: powerDown INIT_TYEP_RF 1");
                Icc.getInstance().powerDown((byte) 4);
            } catch (SDKException e) {
                Log.d(TAG, "searchRFCard: exception is " + e.getMessage());
                e.printStackTrace();
            }

            Log.d(TAG, "searchRFCard: Return false !");
            return false;
        } else {
            RFSearchResult ret;
            try {
                ret = TerminalCommands.getInstance().searchRfCard();

                Log.d(TAG, "searchRFCard: getRFCardStatus. ");
                // A null result means no card yet, and the loop queries again on its next pass.
                if (ret != null) {
                    Log.d(TAG, "searchRFCard: closeMagCardReader .");
                    CmdMagcard.getInstance().closeMagCardReader();
                    if (icOpen) {
                        Log.d(TAG, "searchRFCard: powerDown INIT_TYEP_IC 2.");
                        Icc.getInstance().powerDown((byte) 0);
                    }

                    // Masks the signed byte to 0..255; for example, a byte of -1 becomes 255.
                    int type = ret.getCardType() & 0x0FF;
                    Log.d(TAG, "searchRFCard: type = " + type);

                    endSearch();
                    // 激活 start时间 停止搜卡
                    if (rfKeepTime != 0) {
                        Log.d(TAG, "searchRFCard: start CardTimerTask INIT_TYEP_RF.");
                        CardTimerTask.start(rfKeepTime, 4);
                    }
                    if (rfSearchCallback != null) {
                        Log.d(TAG, "searchRFCard: SUCCESS !");
                        rfSearchCallback.onSearchResult(SUCCESS, type, ret.getSNR(), ret.getATQA());
                    }

                    Log.d(TAG, "searchRFCard: Return true !");
                    return true;
                }

            } catch (Exception e) {
                Log.d(TAG, "searchRFCard: exception is " + e.getMessage());
                e.printStackTrace();
                rfOpen = false;
                if (rfSearchCallback != null) {
                    Log.d(TAG, "searchRFCard: FAIL !");
                    rfSearchCallback.onSearchResult(FAIL, 0, null, null);
                }
            }

            Log.d(TAG, "searchRFCard: Return false !");
            return false;
        }

    }

    /**
     * Queries the contact slot status. Both 0x02 and 0x04 end the search and return true; any
     * other value returns false.
     */
    private boolean searchInsertCard(long curTime, int keepTime) {
        Log.d(TAG, "searchInsertCard: curTime = " + curTime);
        Log.d(TAG, "searchInsertCard: icKeepTime = " + keepTime);
        Log.d(TAG, "searchInsertCard: icTimeout = " + icTimeout);

        if (curTime - icStartTime > icTimeout) {
            // 超时 插卡
            Log.d(TAG, "searchInsertCard: OVERTIME !!!");
            icOpen = false;
            if (icCardSearchCallback != null) {
                icCardSearchCallback.onSearchResult(OVERTIME);
            }

            try {
                Log.d(TAG, "searchInsertCard: powerDown INIT_TYEP_IC 1");
                Icc.getInstance().powerDown((byte) 0);
            } catch (SDKException e) {
                Log.d(TAG, "searchInsertCard: exception is " + e.getMessage());
                e.printStackTrace();
            }
            Log.d(TAG, "searchInsertCard: Return false !");
            return false;
        } else {
            try {
                int ret = TerminalCommands.getInstance().getStatusByte();
                Log.d(TAG, "searchInsertCard: getInsertCardStatus, ret = " + ret);

                if (ret == 0x02) {// 已插入卡
                    Log.d(TAG, "searchInsertCard: closeMagCardReader");
                    CmdMagcard.getInstance().closeMagCardReader();
                    if (rfOpen) {// 需要powerdown RF
                        Log.d(TAG, "searchInsertCard: powerDown INIT_TYEP_RF 2");
                        Icc.getInstance().powerDown((byte) 4);
                    }

                    endSearch();
                    // 激活 start时间 停止搜卡
                    if (keepTime != 0) {
                        Log.d(TAG, "searchInsertCard: start CardTimerTask INIT_TYEP_IC.");
                        CardTimerTask.start(keepTime, 0);
                    }
                    Log.d(TAG, "searchInsertCard: SUCCESS !!!");
                    if (icCardSearchCallback != null) {
                        icCardSearchCallback.onSearchResult(SUCCESS);
                    }

                    Log.d(TAG, "searchInsertCard: Return true !");
                    return true;
                } else if (ret == 0x04) {// 未知卡
                    Log.d(TAG, "searchInsertCard: closeMagCardReader");
                    CmdMagcard.getInstance().closeMagCardReader();
                    endSearch();
                    // 30s后停止搜卡
                    Log.d(TAG, "searchInsertCard: start CardTimerTask INIT_TYEP_IC 2.");
                    // An unknown card always gets a 30000 ms timer whatever keepTime is, and it is
                    // reported with result code 2.
                    CardTimerTask.start(30 * 1000, 0);
                    Log.d(TAG, "searchInsertCard: RESULT_FIND_UNKNOWN_CARD !");
                    if (icCardSearchCallback != null) {
                        icCardSearchCallback.onSearchResult(2);
                    }

                    Log.d(TAG, "searchInsertCard: Return true !");
                    return true;
                }
            } catch (Exception e) {
                Log.d(TAG, "searchInsertCard: exception is " + e.getMessage());
                e.printStackTrace();
                icOpen = false;
                // 查询结果异常
                Log.d(TAG, "searchInsertCard: FAIL !!!");
                if (icCardSearchCallback != null) {
                    icCardSearchCallback.onSearchResult(FAIL);
                }
            }

            Log.d(TAG, "searchInsertCard: Return false !");
            return false;
        }

    }

    /**
     * Shared stop for every success path. Clearing all flags and the thread reference lets the
     * next searchCard start a new thread, while the caller's true return makes the current run()
     * return.
     */
    private void endSearch() {
        icOpen = false;
        rfOpen = false;
        magcOpen = false;
        isStartSearch = false;
        searchCardThread = null;
        Log.d(TAG, "endSearch: executed !");
    }

    /**
     * Stores only its keep time; all flags, timeouts and callbacks are read from the enclosing
     * CardReader.
     */
    private class SearchCardThread extends Thread {


        private int searchKeepTime = 0;

        /**
         * Sets the default keep time of 30 s, in milliseconds. Both constructors set firstSearch,
         * so the first pass gives RF extra queries.
         */
        public SearchCardThread() {
            firstSearch = true;
            searchKeepTime = 30 * 1000;
            Log.d(TAG, "SearchCardThread: searchKeepTime1 = " + searchKeepTime);
        }

        public SearchCardThread(int keepTime) {
            firstSearch = true;
            // keepTime arrives in seconds, so 5 becomes 5000 ms.
            searchKeepTime = keepTime * 1000;
            Log.d(TAG, "SearchCardThread: searchKeepTime2 = " + searchKeepTime);
        }

        @Override
        public void run() {
            while (isStartSearch) {// 开始搜卡
                // When all readers are closed, this clears the loop condition and the thread
                // exits at once.
                synchronized (CardReader.this) {
                    if (!magcOpen && !icOpen && !rfOpen) {
                        Log.d(TAG, "SearchCardThread: false here");
                        isStartSearch = false;
                        searchCardThread = null;
                        return;
                    }
                }

                long currentTime = System.currentTimeMillis();

                // RF is queried first on every pass.
                if (rfOpen) {

                    Log.d(TAG, "SearchCardThread: rf, searchRFCard..");

                    // 搜射频卡
                    if (searchRFCard(currentTime, searchKeepTime)) {
                        return;
                    }

                }

                if (magcOpen) {
                    // On the first pass only, RF is queried again before the mag reader, so a
                    // contactless card gets a second check before the first swipe query.
                    if (firstSearch && rfOpen){
                        Log.d(TAG, "SearchCardThread: mag Open, but call searchRFCard first");
                        if (searchRFCard(currentTime, searchKeepTime)) {
                            return;
                        }
                    }

                    Log.d(TAG, "SearchCardThread: mag Open, searchMagCard.");

                    // 刷卡
                    if (searchMagCard(currentTime)) {
                        return;
                    }
                }

                if (icOpen) {
                    // The same extra first-pass RF query is made before the contact slot.
                    if (firstSearch && rfOpen){
                        Log.d(TAG, "SearchCardThread: ic Open, but call searchRFCard first");
                        if (searchRFCard(currentTime, searchKeepTime)) {
                            return;
                        }
                    }

                    Log.d(TAG, "SearchCardThread: ic Open, searchMagCard.");

                    // 插IC卡
                    if (searchInsertCard(currentTime, searchKeepTime)) {
                        return;
                    }
                }

                // From the second pass on, each open reader is queried once per pass.
                firstSearch = false;

                try {
                    // An interrupt is only logged, and the loop continues until its condition
                    // clears.
                    Thread.sleep(100);// 暂停100毫秒 再继续搜卡
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

}
