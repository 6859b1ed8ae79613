/*
 * Gives callers one terminal-control API covering the beeper, indicator light, product numbers,
 * clock, safe mode, certificates and upgrades, and forwards each call to one of two delegates
 * chosen by DeviceMaster.mSu806Device. A lazily created singleton holds both delegate fields, and
 * the constructor fills only the one that matches the flag. Each instance method tests the same
 * flag again and calls that delegate. Where only mEvretecTerminalManager offers an operation, the
 * method throws UnsupportedOperationException on Su806 devices instead. On the
 * mEvretecTerminalManager side, checked exceptions are printed and rethrown as this package's
 * SDKException, or as a plain Exception, built from the error code. Results and callbacks are
 * wrapped or copied into this package's own types, and two static helpers convert between byte
 * arrays and InputStreams without touching either delegate.
 */
package com.welbera.smartpos.terminal;

import android.content.Context;

import com.welbera.exception.SDKException;
import com.welbera.smartpos.DeviceMaster;
import com.welbera.smartposapi.sunsdk.SunSdkManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 描述：TerminalManager设备管理类 <p>
 */

public class TerminalManager {
    /**
     * Labels for the safe-mode states, one per outcome: no attack, hardware attack, register-value
     * error, file-check error, and an unknown fallback.
     */
    public static final String SAFEMODE_NO_SECURITY_ATTACK = "No security attack";
    public static final String SAFEMODE_HARDWARE_SECURITY_ATTACK =  "Hardware security attack";
    public static final String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK =  "Security register value error";
    public static final String SAFEMODE_FILE_CHECK_ATTACK =  "File check error";
    public static final String SAFEMODE_UNKNOWN_STATE =  "Unknown state";

    /**
     * Each indicator colour is a distinct single bit (1, 2, 4, 8) passed as the color byte of
     * indicatorLight. All of them fit in a positive byte, so the casts leave the values unchanged.
     */
    public static final byte INDICATOR_LIGHT_COLOR_BULE = (byte)0x01;
    public static final byte INDICATOR_LIGHT_COLOR_GREEN = (byte)0x02;
    public static final byte INDICATOR_LIGHT_COLOR_YELLOW = (byte)0x04;
    public static final byte INDICATOR_LIGHT_COLOR_RED = (byte)0x08;

    /**
     * Operation codes for the second byte of indicatorLight: 0 closes the chosen light, 1 opens it
     * and 2 makes it twinkle.
     */
    public static final byte INDICATOR_LIGHT_OPERATION_OPEN = (byte)0x01;
    public static final byte INDICATOR_LIGHT_OPERATION_CLOSE = (byte)0x00;
    public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE = (byte)0x02;

    /**
     * Safe-mode switch values use 1 for on and 0 for off. They are separate from the MODEOPEN and
     * MODECLOSE pair below, which uses 1 and 2.
     */
    public static final int OPENSAFEMODE = 1;            //开启安全模式
    public static final int CLOSESAFEMODE = 0;           //关闭安全模式

    public static final int MODEOPEN = 1;
    public static final int MODECLOSE = 2;

    /**
     * Each mode selector for getProductCmd and setProductCmd is a single bit from 0x01 to 0x80.
     * The cast matters for the last one: 0x80 stored in a Java byte is -128, so code comparing a
     * mode with an int must mask it with 0xFF first.
     */
    public static final byte PRODUCT_SN = (byte) 0x01;    //序列号
    public static final byte PRODUCT_PN = (byte) 0x02;    //硬件SN号
    public static final byte PRODUCT_CSN = (byte) 0x04;   //厂商机具号
    public static final byte PRODUCT_RFU = (byte) 0x08;   //预留字段
    public static final byte PRODUCT_KSN = (byte) 0x10;   //组件KSN号
    public static final byte PRODUCT_KSN1 = (byte) 0x20;  //组件KSN1号
    public static final byte PRODUCT_KSN2 = (byte) 0x40;  //组件KSN2号
    public static final byte PRODUCT_KSN3 = (byte) 0x80;  //组件KSN3号

    /**
     * Client version codes for setAppClientVersion and getAppClientVersion. The default 0xff
     * becomes -1 once held in a signed byte, so compare a returned value against this constant
     * rather than against the int 255.
     */
    public static final byte CLIENT_VERSION_ICBC = (byte) 0x01;    //前台客户端版本，工行
    public static final byte CLIENT_VERSION_RCC = (byte) 0x02;     //前台客户端版本，农行
    public static final byte CLIENT_VERSION_LKL = (byte) 0x03;     //前台客户端版本，拉卡拉
    public static final byte CLIENT_VERSION_CCB = (byte) 0x04;     //前台客户端版本，建行
    public static final byte CLIENT_VERSION_DEFAULT = (byte) 0xff; //前台客户端版本，默认-无绑定

    /**
     * The single shared instance is created by the first getInstance call and never replaced. The
     * delegate choice made at that moment therefore stays fixed for the life of the process.
     */
    private static TerminalManager self = null;
    /**
     * Only one of these two delegate fields is ever set. The constructor fills mSuTerminalManager
     * when DeviceMaster.mSu806Device is true and mEvretecTerminalManager otherwise, and the other
     * field stays null.
     */
    private com.welbera.smartposapi.terminal.TerminalManager mSuTerminalManager;
    private com.evretec.smartposapi.terminal.TerminalManager mEvretecTerminalManager;

    /**
     * Beep modes 0 to 4 for beep(). Each value is forwarded unchecked to the chosen delegate, so
     * the valid set is whatever that delegate accepts.
     */
    public static final int BEEP_MODE_NORMAL = 0;
    public static final int BEEP_MODE_SUCCESS = 1;
    public static final int BEEP_MODE_FAILURE = 2;
    public static final int BEEP_MODE_INTERVAL = 3;
    public static final int BEEP_MODE_ERROR = 4;

    /**
     * The constructor is private, so getInstance is the only way to get an instance. It reads the
     * flag once, but every method reads it again. The flag must therefore be set before the first
     * getInstance call and stay unchanged afterwards; otherwise a method would reach the null
     * delegate and throw NullPointerException.
     */
    private TerminalManager() {
        if (DeviceMaster.mSu806Device){
            mSuTerminalManager = com.welbera.smartposapi.terminal.TerminalManager.getInstance();
        } else {
            mEvretecTerminalManager = com.evretec.smartposapi.terminal.TerminalManager.getInstance();
        }
    }

    /**
     * 获取TerminalManager实例
     *
     * @return 功能描述：
     */
    public static synchronized TerminalManager getInstance() {
        // Because getInstance is synchronized, two threads racing on the first call get the same
        // object, and the constructor runs only once.
        if (self == null) {
            self = new TerminalManager();
        }
        return self;
    }

    /**
     * 单次蜂鸣方法，方法会等待蜂鸣结束才返回 状态值
     *
     * @param context  应用上下文，可传入null
     * @param beepMode 蜂鸣状态，有SUCCESS(蜂鸣两下)，FAILURE(持续时间很长的单次蜂鸣)，INTERVAL(三短一长)，NORMAL(蜂鸣一下)等状态
     * @throws SDKException 功能描述：
     */
    public void beep(Context context, int beepMode) throws SDKException {
        // The Su806 path drops the context, because that delegate's beep takes only the mode. That
        // delegate throws this package's own SDKException type, which is why none of the Su806
        // branches here need a conversion step.
        if ( DeviceMaster.mSu806Device)
            mSuTerminalManager.beep(beepMode);
        else {
            // The evretec delegate throws its own SDKException type. After its stack trace is
            // printed, it is replaced by this package's SDKException carrying only the error code,
            // so callers catch one exception type whichever device is present.
            try {
                mEvretecTerminalManager.beep(context, beepMode);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 单次蜂鸣方法，方法会等待蜂鸣结束才返回 状态值
     *
     * @param beepMode 蜂鸣状态，有SUCCESS(蜂鸣两下)，FAILURE(持续时间很长的单次蜂鸣)，INTERVAL(三短一长)，NORMAL(蜂鸣一下)等状态
     * @throws SDKException 功能描述：
     */
    public void beep(int beepMode) throws SDKException {
        // Dispatches exactly as the context overload does, but calls the mEvretecTerminalManager
        // overload that takes no context.
        if ( DeviceMaster.mSu806Device)
            mSuTerminalManager.beep(beepMode);
        else {
            try {
                mEvretecTerminalManager.beep(beepMode);
            } catch (com.evretec.exception.SDKException e) {
                // The original exception's message and cause are not carried into the new
                // SDKException; only the printed stack trace keeps them.
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 图随意设置蜂鸣参数，控制蜂鸣
     *
     * @param context  Android应用上下文对象 ，可传入null
     * @param count    蜂鸣次数
     * @param hz       </p> 1.每次蜂鸣的持续时间(ms) </p> 2. 声音频率(单位khz ，在通用设备返回值无效)
     * @param time     间隔时间(ms)
     * @param interval 校验数据
     * @throws SDKException 功能描述：
     */
    public void beepCustom(Context context, int count, int hz, int time, int interval) throws SDKException {
        // No argument is range-checked here. On either path, count, hz, time and interval are
        // forwarded unchanged and in the same order, and only the context is dropped on the Su806
        // path.
        if ( DeviceMaster.mSu806Device)
            mSuTerminalManager.beepCustom(count, hz, time, interval);
        else {
            try {
                mEvretecTerminalManager.beepCustom(context, count, hz, time, interval);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 图随意设置蜂鸣参数，控制蜂鸣
     *
     * @param count    蜂鸣次数
     * @param hz       </p> 1.每次蜂鸣的持续时间(ms) </p> 2. 声音频率(单位khz ，在通用设备返回值无效)
     * @param time     间隔时间(ms)
     * @param interval 校验数据
     * @throws SDKException 功能描述：
     */
    public void beepCustom(int count, int hz, int time, int interval) throws SDKException {
        if ( DeviceMaster.mSu806Device)
            mSuTerminalManager.beepCustom(count, hz, time, interval);
        else {
            try {
                mEvretecTerminalManager.beepCustom(count, hz, time, interval);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 读取纽扣电池电压，需要在服务初始化之后
     *
     * @return 功能描述：  //获取按键电池电压
     * @throws SDKException 功能描述：
     */
    public String buttonBatteryVoltage() throws SDKException {
        // The delegate's String is returned as it is, with no parsing or unit conversion, so
        // callers must read the voltage from that text themselves.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.buttonBatteryVoltage();
        else {
            try {
                return mEvretecTerminalManager.buttonBatteryVoltage();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * @Title: byte2Input
     * @Description: 把byte[]转换成InputStream
     * @param b
     * @return
     * @return: InputStream
     */
    public static InputStream byte2Input(byte[] b) {
        // ByteArrayInputStream reads the caller's array directly rather than a copy, so changing b
        // before the stream is consumed changes what is read. A null b throws
        // NullPointerException.
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        return bais;
    }

    /**
     * 改变RTS_PIN管脚电平
     *
     * @return 取反后的RTS_PIN管脚电平
     * @throws SDKException 功能描述：
     */
    public boolean changeRTS_Test() throws SDKException {
        // This is the shape shared by operations available only on the mEvretecTerminalManager
        // path. On Su806 the call fails at once with an unchecked UnsupportedOperationException
        // rather than an SDKException, so callers that catch only SDKException will not catch it.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.changeRTS_Test();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 终端联网校验，返回终端公钥
     *
     * @param check_str 需要校验的字符,必须是TERMINAL_CERTIFICATE
     * @return 功能描述： String 终端自身公钥
     * @throws SDKException 功能描述：
     */
    public String check(String check_str) throws SDKException {
        // check_str is forwarded unchanged. The Javadoc requires it to be TERMINAL_CERTIFICATE,
        // but nothing here checks that.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.check(check_str);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 数据擦除接口
     *
     * @throws SDKException 功能描述：
     */
    @Deprecated
    public void cleanSafe() throws SDKException {
        // Deprecated, and like check it exists only on the mEvretecTerminalManager path.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                mEvretecTerminalManager.cleanSafe();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * @param fileName       下载文件名
     * @param in             文件输入流
     * @param updateCallback OnUpdateCallback 回调接口
     * @return void  返回类型
     * @Description: 下载升级文件，调用前需确保输入流准备就绪，传入正确的文件类型，否则无法下载到终端
     */
    public void downloadFile(String fileName, InputStream in, OnUpdateCallback updateCallback) {
        // Neither branch declares a checked exception: the Su806 branch throws
        // UnsupportedOperationException, and the delegate's downloadFile must declare none because
        // it is called outside any try. Errors therefore arrive through onError or as unchecked
        // exceptions.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            // This adapter translates the delegate's callback interface into this package's
            // OnUpdateCallback and forwards each of the three events with its arguments unchanged.
            // Because updateCallback is captured, a null callback fails with NullPointerException
            // only when the delegate first reports an event.
            com.evretec.smartposapi.terminal.OnUpdateCallback mEvretecOnUpdateCallback = new com.evretec.smartposapi.terminal.OnUpdateCallback() {
                @Override
                public void onError(String s, String s1) {
                    updateCallback.onError(s, s1);
                }

                @Override
                public void onProgress(int i) {
                    updateCallback.onProgress(i);
                }

                @Override
                public void onEndUpdate(boolean b) {
                    updateCallback.onEndUpdate(b);
                }
            };

            // fileName and the stream are passed on as given. This method itself neither reads nor
            // closes in.
            mEvretecTerminalManager.downloadFile(fileName, in, mEvretecOnUpdateCallback);
        }
    }

    /**
     * 接收到数据原样返回
     *
     * @param textdata 可用于测试数据安全性，采用uplan或unmap接口
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public byte[] echo1(byte[] textdata) throws SDKException {
        // Both delegates implement echo1, so unlike echo2 this works on either device. Per the
        // Javadoc, the returned bytes equal textdata.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.echo1(textdata);
        else {
            try {
                return mEvretecTerminalManager.echo1(textdata);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 接收数据指定长度随机数
     *
     * @param len 接收到的通讯包中l field字段
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public byte[] echo2(byte len) throws SDKException {
        // len is a Java byte, so a length of 200 must be passed as (byte) 200, which holds -56.
        // The value is forwarded without any conversion.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.echo2(len);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 进入到更新模式
     */
    public void enterIntoUpdateModel() {
        // There is no try block because the evretec call declares no checked exception, so any
        // failure here can only be unchecked.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else
           mEvretecTerminalManager.enterIntoUpdateModel();
    }

    /**
     * 退出更新模式
     */
    public void exitUpdateModel() {
        // Counterpart of enterIntoUpdateModel, dispatched the same way and likewise without a try
        // block.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else
            mEvretecTerminalManager.exitUpdateModel();
    }

    /**
     * 格式化系统文件文件夹：gpio_info、unlock_ctrl、data、install_log
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */

    public boolean formatSystemFile() throws SDKException {
        // Returns the delegate's boolean unchanged; a failure that the delegate reports as an
        // exception becomes an SDKException carrying only its code.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.formatSystemFile();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取agency证书的哈希值,需要在成功调用 login() 或者{@link # openDevice()} 方法后才可以使用
     *
     * @return CertificateHashResult 功能描述：CertificateHashResult 证书的哈希值
     * @throws SDKException 功能描述：
     */
    public CertificateHashResult CertificateHashResult() throws SDKException {
        // Despite its name, this method reads the agency certificate hash through
        // getAgencyCertificateHashValue. That makes it the reading side of
        // setAgencyCertificateHashValue, and it exists only on the mEvretecTerminalManager path.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                com.evretec.smartposapi.terminal.CertificateHashResult mEvretecCertificateHashResult;
                mEvretecCertificateHashResult = mEvretecTerminalManager.getAgencyCertificateHashValue();
                // Only the status and hash value are copied into this package's result type, so
                // callers never depend on the evretec class.
                CertificateHashResult certificateHashResult = new CertificateHashResult();
                certificateHashResult.setStatus(mEvretecCertificateHashResult.getStatus());
                certificateHashResult.setHashValue(mEvretecCertificateHashResult.getHashValue());

                return certificateHashResult;
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取前台客户端应用版本类型
     *
     * @return byte 功能描述：前台客户端应用版本类型， 0xff: 未进行版本设置
     * @throws SDKException 功能描述：
     */
    @Deprecated
    public byte getAppClientVersion() throws SDKException {
        // The byte is returned unchanged. A value equal to CLIENT_VERSION_DEFAULT (-1 as a signed
        // byte) means no version has been set.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.getAppClientVersion();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }


    /**
     * @return 获取终端的验证码
     * @throws SDKException 功能描述：
     */
    public String getCheckNumber() throws SDKException {
        // Only the mEvretecTerminalManager path supports this; the code comes back as the
        // delegate's String.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.getCheckNumber();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取机具信息,交易前需要登录
     *
     * @return DeviceInfo 功能描述：DeviceInfo 机具信息
     * @throws SDKException 功能描述：
     */
    public DeviceInfo getDeviceInfo() throws SDKException {
        // Each delegate has its own DeviceInfo type, and this package's DeviceInfo has a
        // constructor for each. A null from either delegate is returned as null rather than
        // wrapped, so callers must check for null.
        if ( DeviceMaster.mSu806Device) {
            com.welbera.data.bean.DeviceInfo deviceInfo = mSuTerminalManager.getDeviceInfo();
            if (deviceInfo == null)
                return null;
            else
                return new DeviceInfo(deviceInfo);

        } else {
            try {
                com.evretec.smartposapi.terminal.DeviceInfo deviceInfo = mEvretecTerminalManager.getDeviceInfo();
                if (deviceInfo == null)
                    return null;
                else
                    return new DeviceInfo(deviceInfo);

            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取机具信息
     *
     * @return DeviceInfo 功能描述：DeviceInfo 机具信息
     * @throws SDKException 功能描述：
     */
    public DeviceInfo getDeviceInfoNotLogin() throws SDKException {
        // Follows the same wrapping and null rule as getDeviceInfo. Only the
        // mEvretecTerminalManager path offers this variant, which the Javadoc says needs no prior
        // login.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                com.evretec.smartposapi.terminal.DeviceInfo deviceInfo = mEvretecTerminalManager.getDeviceInfoNotLogin();
                if (deviceInfo == null)
                    return null;
                else
                    return new DeviceInfo(deviceInfo);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取设备硬件信息
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public byte[] getHardwareInfo() throws SDKException {
        // The Su806 delegate reports the hardware version as a String, and getBytes encodes it
        // with the platform default charset, which is UTF-8 on Android. Both paths therefore
        // return bytes, and setHardwareInfo decodes with the same default, so ASCII text
        // round-trips unchanged.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.getHardwareVersion().getBytes();
        else {
            try {
                return mEvretecTerminalManager.getHardwareInfo();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取终端安装的 App 信息
     *
     * @param imei 手机端设备IMEI
     * @param oid  机构号
     * @return Map 功能描述：Map 终端所安装的相关软件信息: ID，CPLC，infotable(TLV)，
     * @throws SDKException 功能描述：
     * @throws IOException  功能描述：
     */
    public Map<String, byte[]> getInfo1(String imei, String oid) throws SDKException, IOException {
        // The Su806 delegate's method is named getInfo. An IOException from either path is not
        // caught and passes straight through as declared; only SDKException is converted.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.getInfo(imei, oid);
        else {
            try {
                return mEvretecTerminalManager.getInfo1(imei, oid);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取 Home 键状态，只能在服务初始化完成后使用
     *
     */
    public boolean getKeyHomeState(Context context) throws Exception {
        // This path calls SunSdkManager for the given context rather than mSuTerminalManager. A
        // status of 0 maps to true, and any other value, such as 1 or -1, maps to false.
        if ( DeviceMaster.mSu806Device){
            int ret = SunSdkManager.getInstance(context).getKeyHomeState();
            return ret == 0;
        } else{
            // This call is not wrapped, so any exception from the evretec delegate passes through
            // under the broad throws Exception.
            return mEvretecTerminalManager.getKeyHomeState(context);
        }
    }


    /**
     * 获取设备不同mode，对应的产品号
     *
     * @param mode 参数mode主要有七个可选项 PRODUCT_SN，PRODUCT_PN，PRODUCT_CSN，
     *             PRODUCT_RFU，PRODUCT_KSN，PRODUCT_KSN1，PRODUCT_KSN2
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public String getProductCmd(byte mode) throws SDKException {
        // mode is forwarded as given and should be one of the PRODUCT_ constants. Both delegates
        // support this call, and on the Su806 path getSN reuses it with PRODUCT_SN.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.getProductCmd(mode);
        else {
            try {
                return mEvretecTerminalManager.getProductCmd(mode);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取主板安全GPIO状态
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public String getSafeGpioValue() throws SDKException {
        // Both delegates supply this GPIO state as a String, which is returned without
        // interpretation.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.getSafeGpioValue();
        else {
            try {
                return mEvretecTerminalManager.getSafeGpioValue();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }


    /**
     * 读取安全模式寄存器的值
     *
     * @return 功能描述：安全模式状态
     * @throws SDKException 功能描述：
     */
    public String getSafeMode() throws SDKException {
        // isSafeMode returns a byte flag and works on both paths, but this String form exists only
        // on the mEvretecTerminalManager path.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.getSafeMode();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取设备上软件相关SN号
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public String getSN() throws SDKException {
        // The Su806 path has no getSN, so the value comes from getProductCmd(PRODUCT_SN), the same
        // result a caller would get from that method directly. The other path calls its own getSN.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.getProductCmd(PRODUCT_SN);
        else {
            try {
                return mEvretecTerminalManager.getSN();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }

    }

    /**
     * 获取硬件时间
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public String getSystemTime() throws SDKException {
        // Both delegates return the hardware clock as a String; no parsing or formatting happens
        // here.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.getSystemTime();
        else {
            try {
                return mEvretecTerminalManager.getSystemTime();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 获取工具密钥标记
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public byte[] getToolingFlag() throws SDKException {
        // Only the mEvretecTerminalManager path supports this; the flag bytes are returned as the
        // delegate gives them.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.getToolingFlag();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 指示灯控制
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public boolean indicatorLight(byte color, byte operation) throws SDKException {

        // color and operation are passed through without validation. For example,
        // INDICATOR_LIGHT_COLOR_RED with INDICATOR_LIGHT_OPERATION_TWINKLE sends 0x08 and 0x02.
        if ( DeviceMaster.mSu806Device)
           return mSuTerminalManager.indicatorLight(color, operation);
        else {
            try {
                return mEvretecTerminalManager.indicatorLight(color, operation);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }


    /**
     * 功能描述：InputStream转换成byte[]，保存数据为读取数据总数
     *
     * @param inStream
     * @return
     * @throws IOException
     */
    public static byte[] input2byte(InputStream inStream)
            throws IOException {
        // The bytes accumulate in a growing ByteArrayOutputStream. The stream is left open and
        // positioned at its end, so closing it stays the caller's job, and an empty stream yields
        // a zero-length array.
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int read = 0;
        // The loop reads at most 100 bytes per call and stops when read reports no more data. A
        // 250-byte stream takes reads of 100, 100 and 50 before returning -1, and the result is a
        // 250-byte array.
        while ((read = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, read);
        }
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }


    /**
     * @return boolean  返回类型 true：升级中    false：无法升级
     * @Description: 控制升级时联网状态
     */
    public boolean isOnUpdateK21() {
        // On Su806 this fails at once with UnsupportedOperationException, like the other
        // update-mode calls.
        if (DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            // The boolean comes straight from the evretec delegate, which declares no checked
            // exception for this call.
            return mEvretecTerminalManager.isOnUpdateK21();
        }
    }

    /**
     * 安全模式状态读取函数
     *
     * @return 功能描述：返回到 byte 变量当中 ，值为0时没有安全事件发生，值为1时有安全事件发生
     * @throws SDKException 功能描述：
     */
    public byte isSafeMode() throws SDKException {
        // Both paths support this call. Per the Javadoc, 0 means no security event and 1 means one
        // occurred, so callers test the byte instead of matching the SAFEMODE_ labels.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.isSafeMode();
        else {
            try {
                return mEvretecTerminalManager.isSafeMode();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * @param inputResult 调用k21 bc加密的原文数据
     * @return byte[]  返回类型 k21 bc加密后的数据
     * @Description: 使用k21 bc密钥加密接口, inputResult 长度不超过2048 byte,必须8字节对齐，
     */
    public byte[] k21Encrypt(byte[] inputResult) throws SDKException {
        // No else is needed, because the throw ends the method on Su806 and the try below runs
        // only for the other delegate. The Javadoc limits (at most 2048 bytes, in multiples of 8)
        // are not checked here, so a 20-byte input is passed on unchanged.
        if (DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        try {
            return mEvretecTerminalManager.k21Encrypt(inputResult);
        } catch (com.evretec.exception.SDKException e) {
            e.printStackTrace();
            throw new SDKException(e.getErrCode());
        }
    }

    /**
     * 读取锂电池电压
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public String lithiumBatteryVoltage() throws SDKException {
        // buttonBatteryVoltage works on both paths, but this lithium reading exists only on
        // mEvretecTerminalManager.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.lithiumBatteryVoltage();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * @param info
     * @return
     * @throws SDKException String  返回类型
     * @Description: 终端上锁
     */
    public String lockOnline(byte[] info) throws SDKException {
        // Uses the same early-throw shape as k21Encrypt. info is forwarded unchanged, and per
        // penetrate's Javadoc, lock data can be encrypted with penetrate first.
        if (DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        try {
            return mEvretecTerminalManager.lockOnline(info);
        } catch (com.evretec.exception.SDKException e) {
            e.printStackTrace();
            throw new SDKException(e.getErrCode());
        }
    }

    /**
     * 一键升级
     *
     * @param inputStream 升级文件的输入流
     * @return 功能描述：
     */
    public boolean oneStepUpdateK21(InputStream inputStream) {
        // The stream is handed over as given and the delegate's boolean comes straight back. No
        // checked exception is declared, so any other failure surfaces as an unchecked exception.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else
            return mEvretecTerminalManager.oneStepUpdateK21(inputStream);
    }

    /**
     * 发送需要终端密钥加密的数据，返回加密后的数据,适用于lock_online的锁机数据的加密
     *
     * @param inputResult 终端密钥加密的原文数据
     * @return byte[]  返回类型 终端密钥加密后的数据
     * @Description: 使用终端密钥加密接口, inputResult 长度不超过2048 byte,必须8字节对齐，
     */
    public byte[] penetrate(byte[] inputResult) throws SDKException {
        // Per the Javadoc, the same limits apply as for k21Encrypt: at most 2048 bytes, aligned to
        // 8. Nothing checks them here, so a 16-byte input is aligned and a 12-byte one is not, yet
        // both are forwarded.
        if (DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        try {
            return mEvretecTerminalManager.penetrate(inputResult);
        } catch (com.evretec.exception.SDKException e) {
            e.printStackTrace();
            throw new SDKException(e.getErrCode());
        }
    }

    /**
     * @throws Exception 功能描述：
     * @Description: 设备重启
     */
    public boolean reset() throws Exception {
        // The Su806 path restarts through SunSdkManager, taking its context from DeviceMaster
        // rather than from a parameter, and maps status 0 to true. On the other path, an
        // SDKException becomes a plain Exception built from the error code, not this package's
        // SDKException.
        if (DeviceMaster.mSu806Device) {
            int ret = SunSdkManager.getInstance(DeviceMaster.getInstance().getContext()).reSetSP();
            return ret == 0;
        } else {
            try {
               return mEvretecTerminalManager.reset();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new Exception(e.getErrCode());
            }
        }
    }

    /**
     * 设置agency证书的哈希值,需要在成功调用 login() 或者{@link # openDevice()} 方法后才可以使用
     *
     * @param hashValue 证书的哈希值
     * @return boolean 功能描述：boolean 设置成功或失败
     * @throws SDKException 功能描述：
     */
    public boolean setAgencyCertificateHashValue(byte[] hashValue) throws SDKException {
        // The writing side of CertificateHashResult(). The hashValue bytes are forwarded
        // unchanged, and the delegate's boolean reports success.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.setAgencyCertificateHashValue(hashValue);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }


    /**
     * 设置前台客户端应用版本类型
     *
     * @param version 取值范围：{@link #CLIENT_VERSION_ICBC}、{@link #CLIENT_VERSION_RCC}、{@link #CLIENT_VERSION_LKL}、
     *                {@link #CLIENT_VERSION_CCB}、{@link #CLIENT_VERSION_DEFAULT}(未设置)
     * @return boolean 功能描述：boolean 设置成功或失败
     */
    @Deprecated
    public boolean setAppClientVersion(byte version) {
        // Unlike its getter, this declares no checked exception. The version byte, for example
        // CLIENT_VERSION_DEFAULT for no binding, is passed on as given.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else
            return mEvretecTerminalManager.setAppClientVersion(version);
    }


    /**
     * 设置自启动应用开关
     *
     * @param func 0x00: 动态开关 ，0x01: 自启动，0x02：关闭自启动
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public boolean setAutoRunApp(int func) throws SDKException {
        // func is an int, although the Javadoc lists codes 0x00 to 0x02. It is forwarded without
        // any range check.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.setAutoRunApp(func);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 设置自检程序自启动开关
     *
     * @param func 0x00: 动态开关 ，0x01: 自启动，0x02：关闭自启动
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public boolean setAutoRunCheckself(int func) throws SDKException {
        // Like setAutoRunApp, func is forwarded without checking it against the three listed
        // codes.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.setAutoRunCheckself(func);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * @param baudrate 波特率
     * @throws SDKException 功能描述：
     * @Description: 更改终端波特率，调用后需要进行重连操作
     */
    public boolean setBaudrate(int baudrate) throws SDKException {
        // Per the Javadoc, the link must be reconnected after a change. This method does not
        // reconnect; it only returns the delegate's boolean.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.setBaudrate(baudrate);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 设置设备硬件信息
     *
     * @param hardware_version 需要设置的版本号
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public boolean setHardwareInfo(byte[] hardware_version) throws SDKException {
        // On Su806 the bytes are decoded into a String with the platform default charset before
        // setHardwareVersion, mirroring getHardwareInfo's getBytes. On the other path the raw
        // bytes are passed on.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.setHardwareVersion(new String(hardware_version));
        else {
            try {
                return mEvretecTerminalManager.setHardwareInfo(hardware_version);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 设置是否为 home 界面
     *
     * @param home_state true 当前界面为手机桌面（home界面），false，当前界面可理解为非home界面
     * @throws Exception 功能描述：
     */
    public void setKeyHomeState(Context context, boolean home_state) throws Exception {
        // The Su806 path goes to SunSdkManager with the caller's context rather than to
        // mSuTerminalManager. On the other path an SDKException becomes a plain Exception carrying
        // its error code, as in reset.
        if ( DeviceMaster.mSu806Device)
            SunSdkManager.getInstance(context).setKeyHomeState(home_state
            );
        else {
            try {
                mEvretecTerminalManager.setKeyHomeState(context, home_state);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new Exception(e.getErrCode());
            }
        }
    }


    /**
     * 设置产品号，在设置PRODUCT_KSN,PRODUCT_KSN1,PRODUCT_KSN2，PRODUCT_KSN3
     * 这四个KSN时会删除key和PN号，删除需要验签之后才可以操作
     *
     * @param mode    参数mode主要有七个可选项 PRODUCT_SN，PRODUCT_PN，PRODUCT_CSN，
     *                PRODUCT_RFU，PRODUCT_KSN，PRODUCT_KSN1，PRODUCT_KSN2
     * @param product 数据
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public boolean setProductCmd(byte mode, String product) throws SDKException {
        // Per the Javadoc, setting any of the four KSN modes deletes the key and PN number and
        // requires signature verification first. This method adds no guard, so the delegate
        // applies whichever mode is given.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.setProductCmd(mode, product);
        else {
            try {
                return mEvretecTerminalManager.setProductCmd(mode, product);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 设置硬件时间
     *
     * @param value 参数中的value支持10位到14位
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public boolean setSystemTime(String value) throws SDKException {
        // value is forwarded without checking its length, although the Javadoc allows only 10 to
        // 14 digits.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.setSystemTime(value);
        else {
            try {
                return mEvretecTerminalManager.setSystemTime(value);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * 开始响铃,调用该函数后响铃会持续响起.需要手动调用 stopBeep 函数停止响铃
     *
     * @param context Android应用上下文对象,可为null
     * @param mSec    响铃延长时间
     */
    public void startBeep(Context context, long mSec) {
        // Only the mEvretecTerminalManager path supports this; mSec is passed through as given,
        // and per the Javadoc the beeper keeps sounding after this returns.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            mEvretecTerminalManager.startBeep(context, mSec);
        }
    }

    /**
     * 开始响铃,调用该函数后响铃会持续响起.需要手动调用 stopBeep 函数停止响铃
     *
     * @param mSec 响铃延长时间
     */
    public void startBeep(long mSec) {
        // Same as the context overload, calling the delegate's variant that takes no context.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            mEvretecTerminalManager.startBeep(mSec);
        }
    }

    /**
     * 透传接口，发送数据以及读取数据接口，用于工具配置UUID，MAC等需要加密传输的消息
     *
     * @param inputParam 需要加密的二维码数据终端密钥加密接口, enctraEntOnlyID长度不超过256 byte
     * @return byte[]  返回类型 加密后的数据 密钥加密的数据
     * @Description: 发送数据以及读取数据接口，用于工具配置UUID，MAC等需要加密传输的消息
     * 接口，发送数据以及读取数据接口，用于工具配置UUID，MAC等需要加密传输的消息
     */
    public byte[] transmission(byte[] inputParam) throws SDKException, IOException {
        // Two exception types are translated here. SDKException is rebuilt from its error code,
        // and IOException becomes a new IOException carrying only the message, so the original
        // stack survives only in the printed trace.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.transmission(inputParam);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            } catch (IOException e) {
                e.printStackTrace();
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * @param in             应用升级文件输入流
     * @param updateCallback
     * @return void  返回类型
     * @Description: 应用升级，传入升级文件即可升级，升级期间可操作折叠栏。
     */
    public void updateApp(InputStream in, final OnUpdateCallback updateCallback) {
        // On Su806, this package's callback is wrapped in the delegate's callback type, which
        // forwards all three events unchanged, and then the update runs.
        if ( DeviceMaster.mSu806Device){
            com.welbera.smartposapi.callback.OnUpdateCallback mSuOnUpdateCallback = new com.welbera.smartposapi.callback.OnUpdateCallback() {
                @Override
                public void onError(String s, String s1) {
                    updateCallback.onError(s, s1);
                }
                @Override
                public void onProgress(int i) {
                    updateCallback.onProgress(i);
                }
                @Override
                public void onEndUpdate(boolean b) {
                    updateCallback.onEndUpdate(b);
                }
            };
            try {
                mSuTerminalManager.updateApp(in, mSuOnUpdateCallback);
            } catch (SDKException e) {
                // This method declares no checked exception, so the SDKException is wrapped in
                // RuntimeException as its cause. Callers must catch RuntimeException and use
                // getCause() to reach the error.
                throw new RuntimeException(e);
            }
        } else {
            com.evretec.smartposapi.terminal.OnUpdateCallback mEvretecOnUpdateCallback = new com.evretec.smartposapi.terminal.OnUpdateCallback() {
                @Override
                public void onError(String s, String s1) {
                    updateCallback.onError(s, s1);
                }

                @Override
                public void onProgress(int i) {
                    updateCallback.onProgress(i);
                }

                @Override
                public void onEndUpdate(boolean b) {
                    updateCallback.onEndUpdate(b);
                }
            };

            // This call has no catch, so the evretec updateApp declares no checked SDKException. Its
            // outcome reaches the caller through the callback or as an unchecked exception.
            mEvretecTerminalManager.updateApp(in, mEvretecOnUpdateCallback);
        }
    }

    /**
     * 控制系统升级，反馈升级状态码。
     *
     * @return 功能描述：
     * @throws SDKException 功能描述：
     */
    public int updateSystem() throws SDKException {
        // The delegate's int status code is returned unchanged; this class defines no constants
        // for its values.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                return mEvretecTerminalManager.updateSystem();
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * @param machinesAndCA SimpleMachineInfo 实例的byte[]类型
     * @param dataToSign    随机数验证后生成byte[]类型
     * @return String 返回类型
     * @throws SDKException 功能描述：
     * @throws IOException  功能描述：
     * @Description: 终端联网校验方法
     */
    public String veriyUnLock(byte[] machinesAndCA, byte[] dataToSign) throws SDKException, IOException {
        // This method keeps the spelling veriyUnLock, while the Su806 delegate's method is
        // verifyUnLock; both take the same two arrays. IOException passes through uncaught on
        // either path.
        if ( DeviceMaster.mSu806Device)
            return mSuTerminalManager.verifyUnLock(machinesAndCA, dataToSign);
        else {
            try {
                return mEvretecTerminalManager.veriyUnLock(machinesAndCA, dataToSign);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

    /**
     * @param machinesAndCA SimpleMachineInfo 实例的byte[]类型
     * @param dataToSign    随机数验证后生成byte[]类型
     * @return String 返回类型
     * @throws SDKException 功能描述：
     * @throws IOException  功能描述：
     * @Description: 终端联网校验方法
     */
    public String veriyUnLockForAlg(byte[] machinesAndCA, byte[] dataToSign, byte algVersion) throws SDKException, IOException {

        // Su806 fails here at once, even though it supports the plain veriyUnLock.
        if ( DeviceMaster.mSu806Device)
            throw new UnsupportedOperationException("UnSupported");
        else {
            try {
                // algVersion is forwarded as is; only the evretec delegate offers this variant.
                return mEvretecTerminalManager.veriyUnLockForAlg(machinesAndCA, dataToSign, algVersion);
            } catch (com.evretec.exception.SDKException e) {
                e.printStackTrace();
                throw new SDKException(e.getErrCode());
            }
        }
    }

}
