/*
 * Runs an EMV L2 card transaction through a single shared EmvApi driver, either on a worker thread
 * with asynchronous app callbacks or on the caller's thread through a SyncEmvCallback. Each
 * startProcess overload stores its parameters and installs an EmvCallback adapter on the EmvApi;
 * the kernel then calls that adapter back for PIN, AID, certificate and PAN decisions. The async
 * adapter posts each request to a main-looper Handler and blocks the kernel thread on a shared
 * lock until the app answers or a timeout passes. When EmvApi returns -1334 in async mode, the
 * flow is rerun on a ClssKernel, and isOtherProcess then routes later tag and PAN reads to that
 * kernel. setContext must run before any async callback, because callbacks post through mHandler
 * and read mContext.
 */
package com.welbera.smartposapi.emv2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lordador.ClssKernel;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransParam;
import com.welbera.exception.SDKException;
import com.welbera.middleware.emvl2lib.EmvAidCandidate;
import com.welbera.middleware.emvl2lib.EmvApi;
import com.welbera.middleware.emvl2lib.EmvCallback;
import com.welbera.middleware.emvl2lib.EmvCallbackGetPinResult;
import com.welbera.middleware.emvl2lib.EmvPinParam;
import com.welbera.middleware.emvl2lib.EmvStartProcessParam;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.smartpos.ped.Ped;
import com.welbera.smartpos.pinservice.OperationPinListener;
import com.welbera.smartposapi.bean.EmvOnlineResult;
import com.welbera.utils.ByteUtil;
import com.welbera.utils.StringUtil;
import com.welbera.utils.TlvUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>Title:EmvL2 </p>
 * <p>Description: 提供EMV L2交易流程相关功能
 * <p>
 * 注意：参数配置&交易流程开启状态某一时刻不正确会导致部分接口功能异常或不可用
 */
public class EmvL2
{

	private static final String tag = "EmvL2";

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile EmvL2 instance;

	/**
	 * Static and shared by all callers; stays null until setContext runs, which the sync
	 * startProcess checks before starting.
	 */
	private static WeakReference<Context> mContext;

	// 超时
	private static final int TIME_OUT = 62;
	// 未初始化
	private static final int ERROR_UNINITIALIZED = -33;

	/**
	 * Created once in getInstance, just before instance is assigned, so a caller that sees a
	 * non-null instance also sees this driver.
	 */
	private static EmvApi mEmvApi = null;

	private EmvProcessThread mProcessThread = null;
	private SyncEmvCallback mSyncEmvCallback = null;
	private AsyncEmvCallback mAsyncEmvCallback = null;
	private EmvStartProcessParam mProcessParam = null;

	/**
	 * Bound to the main looper in setContext; the async callbacks post app-facing work here while
	 * the kernel thread waits.
	 */
	private static Handler mHandler = null;
	/**
	 * 两种回调方式的 类型
	 */
	private final int SYNC_TYPE_SYNC = 1;
	private final int SYNC_TYPE_ASYNC = 2;

	private EmvL2()
	{
	}

	/**
	 * 获取 mEmvApi
	 *
	 * @return EmvApi EMV API 接口
	 */
	private EmvApi getEmvApi()
	{
		return mEmvApi;
	}

	/**
	 * 初始化 EmvL2 实例
	 *
	 * @return EmvL2 EMV L2 实例
	 */
	public static EmvL2 getInstance()
	{
		// Double-checked: the unsynchronized test skips locking once the instance exists, and the
		// inner test stops two racing threads from each building an EmvApi.
		if (instance == null)
		{
			synchronized (EmvL2.class)
			{
				if (instance == null)
				{
					mEmvApi = new EmvApi(new NativeEmvDriverCallback());
					instance = new EmvL2();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置环境上下文
	 *
	 * @param context 应用上下文
	 */
	void setContext(Context context)
	{
		this.mContext = new WeakReference<>(context);
		// get() is called straight after wrapping, so it returns the argument; a null context
		// throws here.
		Looper mLooper = mContext.get().getMainLooper();
		this.mHandler = new Handler(mLooper);
	}

	/**
	 * 其他命令
	 *
	 * @param command 命令集合
	 * @return byte[] 返回命令
	 */
	@Deprecated
	public byte[] doCommand(byte[] command)
	{
		return mEmvApi.doCommand(command);
	}

	/**
	 * SDK test
	 */
	void SDK_Test()
	{
		mEmvApi.SDK_Test();
	}

	/**
	 * Written on the main thread by the PIN callbacks and read by the blocked kernel thread after
	 * it wakes; -1 means no answer yet.
	 */
	private int getPinTag = -1;
	/**
	 * Guard flag for lockObject(): getPin clears it before posting, and notifyObject sets it, so a
	 * notify that arrives before the wait is not lost.
	 */
	private boolean notified = false;
	private byte[] getPinResult = null;
	/**
	 * Stays -1 when the app does not answer within TIME_OUT, and that -1 is what goes back to the
	 * kernel.
	 */
	private int aidSelect = -1;
	private int certConfirmSelect = -1;
	/**
	 * Last PAN seen, as a hex digit string, filled by startPinInput or panConfirm.
	 */
	private String mPan = null;
	private EmvPinParam mEmvPinParam;
	private boolean mSecFlag = false;
	private byte mDukptId;
	private byte mDukptEncryptType;
	private byte mDUkptAlgorithmModel;
	private byte[] mCBCInitVec;
	private boolean mIsSupportEC;

	/**
	 * 开启EMV process
	 *
	 * @param context          环境上下文
	 * @param connectionPara   需要设置的参数
	 * @param pinPara          PIN相关参数设置
	 * @param emvAsynCallback emv回调
	 */
	public void  startProcess(Context context, EmvStartProcessParam connectionPara, EmvPinParam pinPara, AsyncEmvCallback emvAsynCallback)
	{
		Log.d(tag, "startProcess async");
		// Clears the fallback flag so that tag and PAN reads go to EmvApi until doEvretecEmv sets
		// it again.
		isOtherProcess = false;
		InserAsyncEmvCallback mInserAsyncEmvCallback = new InserAsyncEmvCallback(context, emvAsynCallback);
		// Installed before the thread starts, so kernel callbacks during this run reach this
		// transaction's app callback.
		getEmvApi().setCallback(mInserAsyncEmvCallback);
		if (mProcessThread != null)
		{
			Log.d(tag, "reset process success 1");
			// Only the reference is dropped; an earlier thread is neither stopped nor joined.
			mProcessThread = null;
		}
		mProcessParam = connectionPara;
		mEmvPinParam = pinPara;
		// connectionPara must be non-null, since it is read here before the thread starts.
		mIsSupportEC = connectionPara.ismIsSupportEC();
		mAsyncEmvCallback = emvAsynCallback;
		mProcessThread = new EmvProcessThread();
		mProcessThread.start();
		Log.d(tag, "start process thread 1");
	}

	/**
	 * 开启EMV process
	 * 同步回调方法，全部回调处理完毕之后，方能进行下一回调
	 *
	 * @param connectionPara emv参数
	 * @param emvCallback    emv回调
	 */
	@Deprecated
	public void startProcess(EmvStartProcessParam connectionPara, SyncEmvCallback emvCallback)
	{
		Log.d(tag, "startProcess sync");
		// Without a context the callback gets ERROR_UNINITIALIZED (-33) and nothing runs; a null
		// callback goes to the else branch and throws there, after the adapter is already
		// installed.
		if (null == mContext && null != emvCallback)
		{
			emvCallback.processResult(ERROR_UNINITIALIZED);
		} else
		{
			this.mSyncEmvCallback = emvCallback;
			InserSyncEmvCallback mInserSyncEmvCallback = new InserSyncEmvCallback();
			getEmvApi().setCallback(mInserSyncEmvCallback);
			if (null == emvCallback)
			{
				throw new RuntimeException(" SLEmvCallback 回调不能为空");
			}
			if (mProcessThread != null)
			{
				Log.d(tag, "reset process success 2");
				mProcessThread = null;
			}
			mProcessParam = connectionPara;
			mIsSupportEC = connectionPara.ismIsSupportEC();
			// Runs the whole kernel flow on the caller's thread, so this call returns only after
			// processResult has been delivered.
			startProcess(SYNC_TYPE_SYNC);
			Log.d(tag, "start process thread 2");
		}
	}



	/**
	 * 重置EMV流程 每次开启前都建议调用
	 */
	public void resetProcess()
	{
		Log.d(tag, "resetProcess");
		if (null != mEmvApi)
			mEmvApi.restProcess();
	}

	/**
	 * 自定义pin 密码键盘
	 *
	 * @param contxt 环境上下文
	 * @param pinPara pin参数
	 * @param listener pin回调
	 * @throws SDKException
	 */
	public void startPinInput(Context contxt, EmvPinParam pinPara, OperationPinListener listener) throws SDKException
	{
		OperationPinListener inpinListener = new OperationPinListener()
		{
			@Override
			public void onInput(int len, int key)
			{
				listener.onInput(len, key);
			}

			@Override
			public void onConfirm(byte[] encPinBlock, boolean isNonePinInput)
			{
				// Stores the encrypted PIN block in the EmvApi with setCoreData(1, ...) before the
				// caller's listener is told.
				EmvL2.mEmvApi.setCoreData(1, encPinBlock);
				listener.onConfirm(encPinBlock, isNonePinInput);
			}

			@Override
			public void onCancel()
			{
				listener.onCancel();
			}

			@Override
			public void onError(int errorCode)
			{
				listener.onError(errorCode);
			}
		};
		// With no PAN supplied, reads EMV tag 5A (PAN) and falls back to tag 57 (Track 2
		// equivalent data), trimming at the first F or D. Example: a tag 57 value of hex
		// 1234567890123456D2512... gives PAN 1234567890123456.
		if (StringUtil.isEmpty(pinPara.getPan()))
		{
			byte[] pandValue = null;
			String lastValue= "F";
			if(isOtherProcess){
				// ClssKernel takes the bare tag list, while EmvApi takes the tag followed by 0x00
				// and a buffer size of 1024.
				pandValue = clssKernel.getKernelData(new int[]{0x5A});
			}else{
				pandValue = mEmvApi.getKernelData(new int[]{0x5A, 0x00}, 1024);
			}
			if (pandValue == null || pandValue.length == 0)
			{
				if(isOtherProcess){
					pandValue = clssKernel.getKernelData(new int[]{0x57});
				}else{
					pandValue = mEmvApi.getKernelData(new int[]{0x57, 0x00}, 1024);
				}
				lastValue = "D";
			}
			byte[] panByte = null;
			// The result is a one-byte tag and one-byte length followed by the value, so
			// getTlvValue keeps only the value.
			panByte = getTlvValue(pandValue);
			mPan = StringUtil.byte2HexStr(panByte);
			if (mPan.contains("D") || mPan.contains("F"))
				mPan = mPan.substring(0, mPan.indexOf(lastValue));
			Log.d(tag, "card number obtained");
			pinPara.setPan(mPan);
		}
		// Copies every PIN setting into a Bundle under fixed key names for Ped.startPinInput, with
		// pinPara's key id passed alongside.
		Bundle b = new Bundle();
		b.putBoolean("isOnline", pinPara.isOnline());
		b.putString("pan", pinPara.getPan());
		b.putIntArray("pinLimit", pinPara.getPinLimit());
		b.putInt("timeout", pinPara.getTimeout());
		b.putString("promptString", pinPara.getPromptString());
		b.putInt("keysType", pinPara.getKeysType());
		b.putInt("pinAlgMode", pinPara.getPinAlgMode());
		b.putByteArray("random", pinPara.getRandom());
		b.putInt("desType", pinPara.getDesType());
		b.putBoolean("randomKeyNum", pinPara.isRandomKeyNum());
		Ped.getInstance().startPinInput(contxt, pinPara.getKeyId(), b, inpinListener);
	}

	/**
	 * 开始EMV 处理流程
	 *
	 * @param type 异步&同步方式
	 */
	private synchronized void startProcess(int type)
	{
		// Synchronized, so two runs never drive the kernel at once; the kernel's callbacks to the
		// installed adapter happen inside this call.
		int ret = mEmvApi.startProcess(mProcessParam);
		Log.i("", "startProcess ret =" +ret);
		// 返回 -1334 时改由非接内核处理
		if(ret == -1334 && type == SYNC_TYPE_ASYNC && null != mAsyncEmvCallback){
			doEvretecEmv(mProcessParam);
			return;
		}
		if (type == SYNC_TYPE_ASYNC)
		{
			if (null != mAsyncEmvCallback)
			{
				mAsyncEmvCallback.processResult(ret);
			}
		} else if (type == SYNC_TYPE_SYNC)
		{
			if (null != mSyncEmvCallback)
			{
				// The sync app decides the online result: result code 0 sends the ASCII bytes
				// "00", anything else sends "FF". The onlineProcess return value, not 3, is then
				// reported as the final result.
				if (ret == 3)//联机授权处理结果
				{
					EmvOnlineResult onlineResult = mSyncEmvCallback.onOnlineProc();
					int resultcode = onlineResult.getResultCode();
					Log.d(tag, "mSyncEmvCallback--intput onlineResult.getResultCode():" + resultcode);
					byte[] result = null;
					if (resultcode == 0)
					{
						result = "00".getBytes();
					} else
					{
						result = "FF".getBytes();
					}
					int processResult = getEmvApi().onlineProcess(result, onlineResult.getField55());
					mSyncEmvCallback.processResult(processResult);
				} else
				{
					mSyncEmvCallback.processResult(ret);
				}
			}
		}
	}

	/**
	 * An empty or null ARPC returns -1 without touching the kernel. The ARPC string is sent as its
	 * character bytes ("00" becomes 0x30 0x30), while field55 is hex-decoded, and null becomes an
	 * empty array.
	 */
	public int secondGenerateAC(String secondArpc, String field55)
            throws Exception
    {
		Log.d(tag,"twiceAuthorization(String respCode, String tlv)   respCode:"+secondArpc+"  tlv:"+field55);
        if ((null == secondArpc) || (secondArpc.length() == 0))
            return -1;
        byte[] bTLV = new byte[0];
        if (field55 != null)
            bTLV = StringUtil.hexStr2Bytes(field55);

        int ret = mEmvApi.onlineProcess(secondArpc.getBytes(), bTLV);
		Log.d(tag,"twiceAuthorization===ret==>"+ret);
        return ret;
    }

    public int secondTapCard()
    {
        return mEmvApi.I80_EMV_SecondTap();
    }


	/**
	 * 关闭线程锁
	 */
	@Deprecated
	public void close()
	{
		// Sets notified and wakes every waiter, so a kernel thread blocked in getPin returns with
		// whatever getPinTag holds, which is -1 if no PIN result arrived.
		notifyObjectAll();
	}

	// 锁释放、获取
	private final Object lock = new Object();

	public interface AidSelectListener
	{
		void onAidSelect(int ret);
	}

	public interface CertConfirmListener
	{
		void onCertConfirm(int ret);
	}

	public	interface PanConfirmListener
	{
		void onPanConfirm();
	}

	/**
	 * 等待唤醒
	 */
	private void lockObject()
	{
		synchronized (lock)
		{
			try
			{
				// Looping on notified handles spurious wakeups; an interrupt ends the wait even if
				// notified is still false.
				while (!notified)
				{
					lock.wait();
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 等待唤醒
	 *
	 * @param seconds 超时时间
	 */
	private void lockObject(int seconds)
	{
		synchronized (lock)
		{
			try
			{
				// Returns on the first notify or after seconds*1000 ms (TIME_OUT 62 gives 62000
				// ms), without checking notified.
				lock.wait(seconds * 1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 唤醒指定wait状态的线程
	 */
	private void notifyObject()
	{
		synchronized (lock)
		{
			notified = true;
			// notify wakes one waiter, which is the kernel thread blocked inside a callback.
			lock.notify();
		}
	}

	/**
	 * 唤醒全部wait状态的线程
	 */
	private void  notifyObjectAll()
	{
		synchronized (lock)
		{
			notified = true;
			lock.notifyAll();
		}
	}

	/**
	 * Runs on EmvProcessThread in place of the EmvApi flow. It initialises the ClssKernel from
	 * EmvConfig's files, copies the transaction fields, preprocesses, starts the flow, and reports
	 * one translated code to the async callback.
	 */
	private void doEvretecEmv(EmvStartProcessParam mEmvParamsbean)
	{
		Log.d("jp","doEvretecEmv");
		isOtherProcess = true;
		// Reuses the kernel object from an earlier fallback and builds it only the first time.
		clssKernel = clssKernel == null ? new ClssKernel() : clssKernel;
		InserAsyncEmvCallback mInserAsyncEmvCallback = new InserAsyncEmvCallback(mContext.get(), mAsyncEmvCallback);
		boolean boolResult = clssKernel.init(EmvConfig.getInstance().getAidFile(),EmvConfig.getInstance().getCapkFile(),EmvConfig.getInstance().getCrlFile(),EmvConfig.getInstance().getCardBlkFile(),mInserAsyncEmvCallback);
		if(!boolResult){
			// An init failure is reported as ERROR_UNINITIALIZED (-33), the same code the sync
			// start uses for a missing context.
			mAsyncEmvCallback.processResult(ERROR_UNINITIALIZED);
			return;
		}
		clssKernel.setDrlFile(EmvConfig.getInstance().getDrlFile());
		ClssTransParam transParam = new ClssTransParam();
		transParam.setTag9cValue(mEmvParamsbean.getmTag9CValue());
		transParam.setMandatoryOnline(mEmvParamsbean.ismIsPbocForceOnline());
		transParam.setPreProcess(true);
		Log.d("jp","amt = "+mEmvParamsbean.getmTransAmt());
		transParam.setTransAmt(mEmvParamsbean.getmTransAmt());
		byte[] currcode = mEmvParamsbean.getmTransCurrCode();
		if(currcode!=null){
			// The currency code goes through StringUtil.byteToStr and then hexStr2Bytes before it
			// is set; a null code leaves it unset.
			String currcodestr = StringUtil.byteToStr(currcode);
			transParam.setTransCurrencyCode(StringUtil.hexStr2Bytes(currcodestr));
		}
		transParam.setTransDate(mEmvParamsbean.getmTransDate());
		transParam.setTransOtherAmt(mEmvParamsbean.getmCashbackAmt());
		byte[] randData = null;
		try {
			// Takes 16 random bytes from the PED; on SDKException randData stays null and is still
			// passed to transParam.
			randData = Ped.getInstance().getRandom(16);
		} catch (SDKException e) {
			e.printStackTrace();
		}
		transParam.setTransRandData(randData);
		transParam.setTransSequenceCounter(StringUtil.intToByte(mEmvParamsbean.getmSeqNo()));
		transParam.setTransTime(mEmvParamsbean.getmTransTime());
		ClssTermParam clssTermParam = EmvConfig.getInstance().getClssTermParam();
		clssTermParam.setIfdSerialNum(mEmvParamsbean.getmIfdSerialNum());
		clssTermParam.setPosEntry((byte)0x07);
		ClssKernelResult result = clssKernel.preProcess(transParam);
		Log.d("jp","preProcessResult.getRetCode() = "+result.getRetCode());
		// Only a preprocess return code of 0 reaches startFlow; otherwise the callback gets
		// result.getErrorCode(), not getRetCode().
		if(result.getRetCode()==0){
			ClssKernelResult resultf =  clssKernel.startFlow(clssTermParam,transParam);
			if (resultf == null) {
				mAsyncEmvCallback.processResult(-1);
				return;
			}
			int temp = resultf.getRetCode();
			Log.d("jp", "startProcess: startFlowResult " + temp);
			// 将非接内核返回码转换为EMV流程返回码，其余返回码原样返回
			switch (temp)
			{
				// Worked mapping: startFlow 1 reports 0, 3 reports 2, 6 reports 5, and 14 reports
				// 4; 0, 2, 4 and 5 all report -1; any other value, such as 7, passes through
				// unchanged.
				case 0:
				case 2:
				case 4:
				case 5:
					temp = -1;
					break;
				case 1:
					temp = 0;
					break;
				case 3:
					temp = 2;
					break;
				case 6:
					temp = 5;
					break;
				case 14:
					temp = 4;
					break;
				default:
					break;
			}
			mAsyncEmvCallback.processResult(temp);
		}else{
			mAsyncEmvCallback.processResult(result.getErrorCode());
		}

	}


	/**
	 * Set by doEvretecEmv and cleared only by the async startProcess; while true, startPinInput,
	 * panConfirm and getTag read data from clssKernel.
	 */
	private boolean isOtherProcess = false;
	private ClssKernel clssKernel;

	/**
	 * 提取单字节标签、单字节长度的TLV数据中的值部分
	 *
	 * @param tlv TLV数据
	 * @return byte[] 值部分
	 */
	private static byte[] getTlvValue(byte[] tlv)
	{
		// Input shorter than tag plus length yields an empty array. The length byte is capped by
		// the bytes present: 5A 0A followed by only six bytes returns those six.
		if (tlv == null || tlv.length < 2)
			return new byte[0];
		int len = Math.min(tlv[1] & 0xFF, tlv.length - 2);
		byte[] value = new byte[len];
		System.arraycopy(tlv, 2, value, 0, len);
		return value;
	}

	/**
	 * 异步Emv 侧某些场景回调线程业务
	 */
	private class EmvProcessThread extends Thread
	{
		@Override
		public void run()
		{
			// Running the flow here means the kernel callbacks block this thread rather than the
			// caller of startProcess.
			super.run();
			Log.d(tag, "run in emv process thread");
			startProcess(SYNC_TYPE_ASYNC);
		}
	}

	/**
	 * 异步Emv侧回调
	 */
	private class InserAsyncEmvCallback extends EmvCallback
	{

		/**
		 * Copies for this one transaction; they shadow the outer fields of the same names, and
		 * doEvretecEmv builds a fresh adapter from the outer ones.
		 */
		private final AsyncEmvCallback mAsyncEmvCallback;
		private final Context mContext;

		private InserAsyncEmvCallback(Context context, AsyncEmvCallback asyncEmvCallback)
		{
			this.mAsyncEmvCallback = asyncEmvCallback;
			this.mContext = context;
		}

		/**
		 * 获取用户PIN
		 *
		 * @param type       密码输入方式
		 * @param retryTimes 重试次数
		 * @return 返回结果
		 */
		@Override
		public EmvCallbackGetPinResult getPin(int type, int retryTimes)
		{

			Log.d(tag, "getPin type =" + type);
			// Resets the results and the guard before posting, so no stale PIN or earlier notify
			// satisfies this wait.
			getPinTag = -1;
			getPinResult = null;
			notified = false;
			// The kernel thread then waits in lockObject() with no timeout, so every path below
			// must end in notifyObject or the transaction hangs.
			mHandler.post(
					() -> {
						// With a custom pinpad the app collects the PIN itself and reports code
						// and data through the lambda.
						if (mEmvPinParam.isCustomizePinpad())
						{
							mAsyncEmvCallback.setPin(type, retryTimes,
									(ret, result) -> {
										getPinTag = ret;
										getPinResult = result;
										notifyObject();
									});
						} else
						{
							try
							{
                                // 设置PIN参数
                                mEmvPinParam.setOnline(type == 3 || type == 4);
                                // Types 3 and 4 count as online PIN and all others as offline; a
                                // prompt is filled in only when none is set. Type 3, for example,
                                // gives "Please input the online pin".
                                String inputType = "online";
                                if(type == 3 || type == 4)
                                    inputType = "online";
                                else
                                    inputType = "offline";
                                if(mEmvPinParam.getPromptString()==null)
                                    mEmvPinParam.setPromptString(String.format("Please input the %s pin", inputType));
								// 执行密码键盘输入业务
								startPinInput(mContext, mEmvPinParam,
										new OperationPinListener()
										{


											@Override
											public void onConfirm(byte[] data, boolean b)
											{
												// The codes returned to the kernel are 0 on confirm,
												// -7 on cancel and -4 on error or SDKException; on
												// cancel getPinResult keeps the null set by the
												// reset.
												getPinTag = 0;
												getPinResult = data;
												mAsyncEmvCallback.onPinResult(0,type,retryTimes,data);
												notifyObject();
											}

											@Override
											public void onCancel()
											{
												Log.d(tag, "getPin onCancel");
												getPinTag = -7;
												mAsyncEmvCallback.onPinResult(-7,type,retryTimes,null);
												notifyObject();
											}

											@Override
											public void onError(int i)
											{
												getPinTag = -4;
												getPinResult = null;
												Log.d(tag, "getPin onError:" + i);
												mAsyncEmvCallback.onPinResult(-4,type,retryTimes,null);
												notifyObject();
											}

											@Override
											public void onInput(int i, int i1) {

											}
										});
							} catch (SDKException e)
							{
								e.printStackTrace();
								getPinTag = -4;
								getPinResult = null;
								notifyObject();
							}
						}
					});
			// 等待PIN输入结果
			lockObject();
			return new EmvCallbackGetPinResult(EmvL2.this.getPinTag, EmvL2.this.getPinResult);
		}

		/**
		 * 证书二次确认
		 *
		 * @param id 凭证id
		 * @param no 凭证号
		 * @return int
		 */
		@Override
		public int certConfirm(byte[] id, byte[] no)
		{
			Log.d(tag, "certConfirm");
			certConfirmSelect = -1;
			// Posts after 100 ms, then waits at most TIME_OUT seconds; with no answer the kernel
			// receives -1.
			mHandler.postDelayed(() -> {
				mAsyncEmvCallback.certConfirm(id, no,
						select -> {
							certConfirmSelect = select;
							notifyObject();
						});
			}, 100);
			lockObject(TIME_OUT);
			return certConfirmSelect;
		}

		/**
		 * AId 确认
		 *
		 * @param matchedList Aid候选列表
		 * @return int
		 */
		@Override
		public int aidSelect(EmvAidCandidate[] matchedList)
		{
			Log.d(tag, "aidSelect");
			aidSelect = -1;
			// The app's choice is passed to the kernel unchanged; a timeout returns -1.
			mHandler.postDelayed(() -> {
				mAsyncEmvCallback.aidSelect(matchedList,
						select -> {
							Log.d(tag, "onAidSelect--select index:" + select);
							aidSelect = select;
							notifyObject();
						});
			}, 100);
			lockObject(TIME_OUT);
			return aidSelect;
		}

		/**
		 * PAN 二次确认
		 *
		 * @param pan 卡号
		 * @return int 返回检测
		 */
		@Override
		public int panConfirm(byte[] pan)
		{
			Log.d(tag, "panConfirm");
			// After the fallback, the kernel's PAN bytes are hex-encoded as they are; otherwise
			// the PAN is read again from tag 5A or 57 and trimmed as in startPinInput.
			if(isOtherProcess){
				mPan = StringUtil.byte2HexStr(pan);
			}else{
				byte[] pandValue = null;
				String lastValue= "F";
				pandValue = mEmvApi.getKernelData(new int[]{0x5A, 0x00}, 1024);
				if (pandValue == null || pandValue.length == 0)
				{
					pandValue = mEmvApi.getKernelData(new int[]{0x57, 0x00}, 1024);
					lastValue = "D";
				}
				byte[] panByte = null;
				panByte = getTlvValue(pandValue);
				mPan = StringUtil.byte2HexStr(panByte);
				if (mPan.contains("D") || mPan.contains("F"))
					mPan = mPan.substring(0, mPan.indexOf(lastValue));
			}

			Log.d(tag, "pan obtained");
			mHandler.postDelayed(() -> {
				mAsyncEmvCallback.panConfirm(mPan,
						() -> {
							notifyObject();
						});
			}, 100);
			lockObject(TIME_OUT);
			// Returns 0 whether the app confirmed or the wait timed out.
			return 0;
		}
	}

	/**
	 * 同步Emv侧回调
	 */
	private class InserSyncEmvCallback extends EmvCallback
	{
		/**
		 * 获取用户PIN
		 */
		@Override
		public EmvCallbackGetPinResult getPin(int type, int retryTimes)
		{
			return mSyncEmvCallback.getPin(type, retryTimes);
		}

		@Override
		public int certConfirm(byte[] certType, byte[] certNo)
		{
			return mSyncEmvCallback.certConfirm(certType, certNo);
		}

		@Override
		public int aidSelect(EmvAidCandidate[] candidateList)
		{
			return mSyncEmvCallback.aidSelect(candidateList);
		}

		@Override
		public int panConfirm(byte[] bytePan)
		{
			// Unlike the async adapter, this decodes the PAN bytes as platform-default characters
			// rather than hex.
			mPan = new String(bytePan);
			return mSyncEmvCallback.panCofirm(bytePan);
		}
	}

	@Deprecated
	public interface PinListener {
		void onGetPin(int i, byte[] bytes);
	}


	@Deprecated
	public void setDukptParam(byte dUkptId, byte dUkptEncryptType, byte dUkptAlgorithmModel, byte[] dCbcInitVec) {
		// Records the DUKPT settings and sets mSecFlag.
		mSecFlag = true;
		mDukptId = dUkptId;
		mDukptEncryptType = dUkptEncryptType;
		mDUkptAlgorithmModel = dUkptAlgorithmModel;
		mCBCInitVec = dCbcInitVec;
	}

	@Deprecated
	public byte[] getClear9F6B() {
		// Reads EMV tag 9F6B from EmvApi only, even after the fallback; a null read becomes the
		// single byte 0xFF.
		int[] tlvTag = new int[2];
		tlvTag[0] = 0x9F6B;
		tlvTag[1] = 0x00;
		byte[] tlvData = mEmvApi.getKernelData(tlvTag, 1024);
		if (tlvData == null) {
			byte[] un = {(byte) 0xFF};
			tlvData = un;
		}
		return tlvData;
	}

	@Deprecated
	public int setTLV(int iKey, byte[] iDataIn) {
		Log.d(tag, "setTLV(int tag, byte[] value)");
		if (iDataIn != null)
			Log.d(tag, "tag:" + iKey + "  value:" + StringUtil.byte2HexStr(iDataIn));
		// Passes straight to the EmvApi; the value is logged in hex only when it is non-null.
		return  mEmvApi.setKernelData(iKey, iDataIn);
	}

	public byte[] getTlvData(String iTagString) {
		// Turns a hex tag string such as "9F02" into bytes and reads it from kernel data (mode 1).
		byte[] tlv = TlvUtil.hexStringToByte(iTagString);
		return getTLVData(tlv);
	}

	public byte[] getTLVData(byte[] iTag) {
		Log.d(tag, "getTLVData(byte[] tlv)");
		if (iTag != null)
			Log.d(tag, "tlv:" + StringUtil.byte2HexStr(iTag));
		return getTag(iTag, 1);
	}

	/**
	 * Mode 0 asks the card for each tag Tlv.getAllTag finds and concatenates the replies; any
	 * other mode reads kernel data. With mode 0 and no tags the result is null, and null input
	 * also returns null.
	 */
	public byte[] getTag(byte[] iTagString, int to_A0)
	{
		if (iTagString != null)
			Log.d(tag, "tag:" + StringUtil.byte2HexStr(iTagString) + "  type:" + to_A0);
		if (iTagString == null) return null;
		List<Integer> list = Tlv.getAllTag(iTagString);
		byte[] newtlvData = null;
		if (to_A0 == 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				byte[] data;
				data = mEmvApi.getDataFromIcc(list.get(i));
				newtlvData = ByteUtil.append(newtlvData, data);
			}
		} else
		{
			int[] TL = new int[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				TL[i] = list.get(i);
			}
			if(isOtherProcess){
				// The ClssKernel gets the raw tag bytes, while EmvApi gets the parsed int list
				// with a 1024 buffer size.
				newtlvData =clssKernel.getKernelData(iTagString);
			}else{
				newtlvData = mEmvApi.getKernelData(TL, 1024);
			}
		}
		return newtlvData;
	}

}
