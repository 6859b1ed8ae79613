/*
 * Polls the magnetic-stripe, chip-insert and contactless readers from one background thread every
 * 100 ms until a card is found, every reader times out or fails, or all are stopped, and reports
 * each outcome through the callback with a result code and a BankCardInfo. searchCard sets
 * per-reader open flags, timeouts and start times; the worker loop reads them and calls
 * searchMagCard, searchInsertCard and searchRFCard, and a hit calls endSearch to clear every flag.
 * Set the callback before searching, or results are dropped. Timeouts pass code 5 and errors pass
 * FAIL, each stopping only that reader.
 */
package com.welbera.smartposapi.card;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.card.RFSearchResult;
import com.welbera.smartpos.magcard.CardInfo;
import com.welbera.smartpos.magcard.CmdMagcard;
import com.welbera.smartpos.magcard.Magcard;

/**
 * 刷卡
 */
public class BankCardReader {

    /**
     * 磁条卡
     */
    public static final int MAGNETIC_CARD = 1;
    /**
     * IC卡
     */
    public static final int IC_CARD = 2;
    /**
     * 磁条卡和IC卡
     */
    public static final int MAGNETIC_AND_IC_CARD = 3;
    /**
     * 非接触式卡
     */
    public static final int NON_CONTACT_CARD = 4;
    /**
     * 非接触式卡和磁条卡
     */
    public static final int NON_CONTACT_AND_MAGNETIC_CARD = 5;
    /**
     * 非接触式卡和ic卡
     */
    public static final int NON_CONTACT_AND_IC_CARD = 6;
    /**
     * 非接触式卡和磁条卡和ic卡
     */
    public static final int NON_CONTACT_AND_MAGNETIC_AND_IC_CARD = 7;

    public static final int SUCCESS = 0;
    /**
     * 失败
     */
    public static final int FAIL = -1;
    /**
     * 超时
     */
    public static final int OVERTIME = 1;

    private BankCardReader() {
    }

    /**
     * Lazily created by getInstance; the private constructor keeps this the only instance.
     */
    private static BankCardReader self = null;
    //Magcard
    private volatile boolean magcOpen = false;

    //IC
    private volatile boolean icOpen = false;

    //rf
    private volatile boolean rfOpen = false;

    /**
     * Worker loop condition; set when a thread is started and cleared by endSearch or once no
     * reader is open.
     */
    private volatile boolean isStartSearch = false;

    /**
     * Timeouts are stored in milliseconds in both searchCard overloads; a reader times out when
     * elapsed time strictly exceeds its value.
     */
    private long magTimeout = 0, icTimeout = 0, rfTimeout = 0;
    private long magStartTime = 0, icStartTime = 0, rfStartTime = 0;
    private CardSearchCallback mCardSearchCallback;
    private SearchCardThread searchCardThread = null;

    /**
     * 默认超时值 9999999（int 重载单位为秒，long 重载单位为毫秒）
     */
    private final long MAX_TIMEOUT = 9999999;

    /**
     * 是否是寻卡的第一次寻卡，可以一开始就检测到非接卡，第二次则不可以了。
     */
    private boolean firstSearch = false;

    public boolean isMagOpen() {
        return magcOpen;
    }

    /**
     * Synchronized so two first callers cannot each create an instance.
     */
    public static synchronized BankCardReader getInstance() {
        if (self == null) {
            self = new BankCardReader();
        }
        return self;
    }

    /**
     * 寻卡，带超时时间，默认窗口大小，9999999秒
     *
     * @param cardCategory 寻卡种类，使用按位或的方式同时指定寻非接、IC、MAG
     * @param seconds      超时时间，单位：秒
     */
    public synchronized void searchCard(int cardCategory, int seconds) {
        // Bits are tested one by one, so category 5 (4|1) enables contactless and stripe, and 7
        // enables all three.
        if ((cardCategory & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
            rfOpen = true;
            rfTimeout = seconds == 0 ? MAX_TIMEOUT : seconds;
            // Converts to milliseconds on the long field: 30 seconds gives 30000, and 0 gives
            // 9999999 seconds, 9999999000 ms.
            rfTimeout = rfTimeout * 1000;
            rfStartTime = System.currentTimeMillis();
        }
        if ((cardCategory & MAGNETIC_CARD) == MAGNETIC_CARD) {
            try {
                // A failure to open is only printed; the stripe reader is still marked open and
                // polled.
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            magcOpen = true;
            magTimeout = seconds == 0 ? MAX_TIMEOUT : seconds;
            magTimeout = magTimeout * 1000;
            magStartTime = System.currentTimeMillis();
        }

        if ((cardCategory & IC_CARD) == IC_CARD) {
            icOpen = true;
            icTimeout = seconds == 0 ? MAX_TIMEOUT : seconds;
            icTimeout = icTimeout * 1000;
            icStartTime = System.currentTimeMillis();
        }

        // Only one worker runs; a call during a search just enables readers and restarts their
        // timers for the running loop.
        if (searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    }

    /**
     * 寻卡，带超时时间，默认窗口大小，9999999毫秒
     *
     * @param cardCategory 寻卡种类，使用按位或的方式同时指定寻非接、IC、MAG
     * @param milliSeconds 超时时间，单位：毫秒
     */
    public synchronized void searchCard(int cardCategory, long milliSeconds) {
        if ((cardCategory & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
            rfOpen = true;
            // Used as milliseconds directly, so 0 gives 9999999 ms, about 2.8 hours.
            rfTimeout = milliSeconds == 0 ? MAX_TIMEOUT : milliSeconds;
            rfStartTime = System.currentTimeMillis();
        }
        if ((cardCategory & MAGNETIC_CARD) == MAGNETIC_CARD) {
            try {
                CmdMagcard.getInstance().openMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
            magcOpen = true;
            magTimeout = milliSeconds == 0 ? MAX_TIMEOUT : milliSeconds;
            magStartTime = System.currentTimeMillis();
        }

        if ((cardCategory & IC_CARD) == IC_CARD) {
            icOpen = true;
            icTimeout = milliSeconds == 0 ? MAX_TIMEOUT : milliSeconds;
            icStartTime = System.currentTimeMillis();
        }

        if (searchCardThread == null) {
            isStartSearch = true;
            searchCardThread = new SearchCardThread();
            searchCardThread.start();
        }
    }

    /**
     * Returns true only when a swipe ended the whole search; timeout or an error stops just the
     * stripe reader and returns false.
     */
    private boolean searchMagCard(long currentTime) {
        if (currentTime - magStartTime > magTimeout) {
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (Exception e) {
                e.printStackTrace();
            }
            magcOpen = false;
            if (mCardSearchCallback != null) {
                mCardSearchCallback.onSearchResult(5, () -> BankCardInfo.MAG);
            }
        } else {
            try {
                int status = CmdMagcard.getInstance().getSwipingCardStatus();
                // Status 0 ends the whole search as a completed swipe.
                if(status == 0x0000) {
                    // The reader is closed and every flag cleared before the track is read, so the
                    // loop stops after this pass.
                    CmdMagcard.getInstance().colsedMagCardReader();
                    endSearch();
                    if (mCardSearchCallback != null) {
                        CardInfo cardInfo = Magcard.getInstance().readUnEncryptTrack();
                        String tk2 = cardInfo.getTk2();
                        // The service code starts five characters after '=' (past four expiry
                        // digits): for "1234=56782", '=' is at 4 and index 9 holds '2', so it is a
                        // chip card; the length must exceed 9.
                        if (tk2 != null && tk2.indexOf("=") >= 0 && tk2.length() > tk2.indexOf("=") + 5){
                            // 二磁道服务代码首位为 2 或 6 表示芯片卡
                            char type = tk2.charAt(tk2.indexOf("=") + 5);
                            cardInfo.setChipCard(type == '2' || type == '6');
                        }
                        mCardSearchCallback.onSearchResult(MAGNETIC_AND_IC_CARD, cardInfo);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                magcOpen = false;
                if (mCardSearchCallback != null) {
                    mCardSearchCallback.onSearchResult(FAIL, () -> BankCardInfo.MAG);
                }
            }
        }
        return false;
    }


    /**
     * Returns true only when a contactless card was found; on timeout or error only the
     * contactless flag is cleared.
     */
    private boolean searchRFCard(long currentTime) {
        if (currentTime - rfStartTime > rfTimeout) {
            rfOpen = false;
            if (mCardSearchCallback != null) {
                mCardSearchCallback.onSearchResult(5, () -> BankCardInfo.CONTACTLESS);
            }
            return false;
        }
        try {
            RFSearchResult rfcard = CmdMagcard.getInstance().getRFCardStatus();
            if (rfcard != null) {
                // A non-null result means a card was detected; the stripe reader is closed and the
                // search ended before reporting code 2 with the result object.
                CmdMagcard.getInstance().colsedMagCardReader();
                rfcard.getCaryType();
                endSearch();
                if (mCardSearchCallback != null) {
                    mCardSearchCallback.onSearchResult(2, rfcard);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rfOpen = false;
            if (mCardSearchCallback != null) {
                mCardSearchCallback.onSearchResult(FAIL, () -> BankCardInfo.CONTACTLESS);
            }
        }
        return false;
    }

    /**
     * Status 2 reports code 1 and status 4 reports code 4, both ending the search; any other
     * status keeps polling.
     */
    private boolean searchInsertCard(long currentTime) {
        if (currentTime - icStartTime > icTimeout) {
            icOpen = false;
            if (mCardSearchCallback != null) {
                mCardSearchCallback.onSearchResult(5, () -> BankCardInfo.IC);
            }
        } else {
            try {
                int status = CmdMagcard.getInstance().getInsertCardStatus();
                if (status == 2) {
                    CmdMagcard.getInstance().colsedMagCardReader();
                    endSearch();
                    if (mCardSearchCallback != null) {
                        mCardSearchCallback.onSearchResult(1, () -> BankCardInfo.IC);
                    }
                    return true;
                } else if (status == 4) {
                    CmdMagcard.getInstance().colsedMagCardReader();
                    endSearch();
                    if (mCardSearchCallback != null) {
                        mCardSearchCallback.onSearchResult(4, () -> BankCardInfo.IC);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                icOpen = false;
                if (mCardSearchCallback != null) {
                    mCardSearchCallback.onSearchResult(FAIL, () -> BankCardInfo.IC);
                }
            }
        }
        return false;
    }

    /**
     * Clearing every flag stops the loop, and nulling the thread lets the next searchCard start a
     * new one.
     */
    private void endSearch() {
        icOpen = false;
        rfOpen = false;
        magcOpen = false;
        isStartSearch = false;
        searchCardThread = null;
    }

    private class SearchCardThread extends Thread {
        /**
         * Runs on the caller inside synchronized searchCard, so firstSearch is set before the
         * thread starts.
         */
        public SearchCardThread() {
            //首次寻卡
            firstSearch = true;
        }

        @Override
        public void run() {
            while (isStartSearch) {
                // Once every reader is off, the loop exits at once.
                synchronized (BankCardReader.this) {
                    if (!magcOpen && !icOpen && !rfOpen) {
                        isStartSearch = false;
                        searchCardThread = null;
                        break;
                    }
                }
                // One timestamp serves the whole pass. On the first pass contactless is polled
                // first and again before stripe and before chip, up to three times; later passes
                // poll each open reader once. The || chain short-circuits, so the first true
                // result skips the rest and breaks.
                long currentTime = System.currentTimeMillis();
                // 首次寻卡时，在磁条卡和IC卡之前先检测一次非接卡
                if (rfOpen && searchRFCard(currentTime)
                        || magcOpen && (firstSearch && rfOpen && searchRFCard(currentTime)
                        || searchMagCard(currentTime))
                        || icOpen && (firstSearch && rfOpen && searchRFCard(currentTime)
                        || searchInsertCard(currentTime))) {
                    break;
                }

                //不是首次寻卡
                firstSearch = false;
                try {
                    // Sets the 100 ms poll interval; an interrupt is only printed and polling
                    // continues.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ******      停止寻卡方法     *******
     *
     * @param cardCategory 寻卡种类，按位或
     */
    public void stopSearch(int cardCategory) {
        // Not synchronized and sends no callback; the worker exits on its next pass once all three
        // flags are off, and only the stripe reader is closed here.
        if ((cardCategory & MAGNETIC_CARD) == MAGNETIC_CARD) {
            magcOpen = false;
            try {
                CmdMagcard.getInstance().colsedMagCardReader();
            } catch (SDKException e) {
                e.printStackTrace();
            }
        }

        if ((cardCategory & IC_CARD) == IC_CARD) {
            icOpen = false;
        }

        if ((cardCategory & NON_CONTACT_CARD) == NON_CONTACT_CARD) {
            rfOpen = false;
        }
    }

    /**
     * ************* 停止寻卡 *****************
     */
    public void closeCardReader() {
        // Only asks the SDK to stop; the open flags are unchanged, so a running loop keeps
        // polling.
        try {
            CmdMagcard.getInstance().stopSearch();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }


    /**
     * The worker reads this field on every result; when it is null, results are dropped.
     */
    public void setCardSearchCallback(CardSearchCallback cardSearchCallback) {
        this.mCardSearchCallback = cardSearchCallback;
    }
}
