package com.lordador.clsskernel;

import com.lordador.callback.Reader;
import com.lordador.clssConvert.AidConvert;
import com.lordador.clssConvert.AidPacket;
import com.lordador.clssConvert.CapkConvert;
import com.lordador.clssConvert.CapkPacket;
import com.lordador.util.HexDump;

/**
 * 非接内核api
 */
public class ClssKernelApi {

    /**
     * 单例句柄
     */
    private static volatile ClssKernelApi instance = null;

    static {
        // Runs once when the class is first initialized. If the SmartKernel library cannot be
        // loaded, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used,
        // because every native method here depends on that library.
        System.loadLibrary("SmartKernel");
    }

    /**
     * 单例获取
     *
     * @return 非接内核句柄
     */
    public static ClssKernelApi getInstance() {
        // Every call takes the class lock, so at most one instance is ever created. Because the
        // field is volatile, the read after the block sees the assigned instance.
        synchronized (ClssKernelApi.class) {
            if (instance == null) {
                instance = new ClssKernelApi();
            }
        }
        return instance;
    }

    /**
     * AID写入(方式一:支持文件和数据库存储)
     *
     * @param filename 文件名或数据库存储的key
     * @param tlvData  aid的TLV数据值
     * @return 操作结果
     */
    public int AidWrite(String filename, byte[] tlvData) {
        // The TLV bytes are converted to a ClssConfig and passed to the native AidWrite(String,
        // ClssConfig) overload, whose result code is returned unchanged.
        AidConvert aidConvert = new AidConvert(tlvData);
        ClssConfig config = aidConvert.getAid();
        return this.AidWrite(filename, config);
    }

    /**
     * CAPK写入(方式一:支持文件和数据库存储)
     *
     * @param filename 文件名或数据库存储的key
     * @param tlvData  capk的TLV数据值
     * @return 操作结果
     */
    public int CapkWrite(String filename, byte[] tlvData) {
        // The TLV bytes are converted to a ClssCapk and stored through the native
        // CapkWrite(String, ClssCapk) overload, whose result code is returned unchanged.
        CapkConvert capkConvert = new CapkConvert(tlvData);
        ClssCapk capkData = capkConvert.getCapk();
        return this.CapkWrite(filename, capkData);
    }

    /**
     * AID写入(方式二：支持文件或数据库存储)
     *
     * @param filename 文件名或数据库存储的key
     * @param tlvData  aid的TLV数据值
     * @return 操作结果
     */
    public int AidWrite(String filename, String tlvData) {
        // This differs from the byte-array form only in the input handed to AidConvert; the store
        // path and return code are the same.
        AidConvert aidConvert = new AidConvert(tlvData);
        ClssConfig config = aidConvert.getAid();
        return this.AidWrite(filename, config);
    }

    /**
     * CAPK写入(方式二:支持文件和数据库存储)
     *
     * @param filename 文件名或数据库存储的key
     * @param tlvData  capk的TLV数据值
     * @return 操作结果
     */
    public int CapkWrite(String filename, String tlvData) {
        // This differs from the byte-array form only in the input handed to CapkConvert; the store
        // path and return code are the same.
        CapkConvert capkConvert = new CapkConvert(tlvData);
        ClssCapk capkData = capkConvert.getCapk();
        return this.CapkWrite(filename, capkData);
    }

    /**
     * 读取TLV格式的CAPK数据(方式一:字节数组)
     *
     * @param filename 文件名或数据库存储的key
     * @param rid      RID
     * @param index    公钥索引
     * @return 数据值
     */
    public byte[] CapkReadPackByteArray(String filename, byte[] rid, int index) {
        // Returns null when CapkRead finds nothing for this rid and index. Otherwise the key is
        // packed back into TLV by CapkPacket.
        ClssCapk capk = this.CapkRead(filename, rid, index);
        if (null != capk) {
            CapkPacket packet = new CapkPacket(capk);
            return packet.packet();
        }
        return null;
    }

    /**
     * 读取TLV格式的CAPK数据(方式二:十六进制字符串)
     *
     * @param filename 文件名或数据库存储的key
     * @param rid      RID
     * @param index    公钥索引
     * @return 数据值
     */
    public String CapkReadPackString(String filename, byte[] rid, int index) {
        byte[] tlvdata = CapkReadPackByteArray(filename, rid, index);
        // An empty byte array is reported as null, the same as a missing key, so callers only need
        // one check.
        if (tlvdata != null && tlvdata.length > 0) {
            return HexDump.toHexString(tlvdata);
        }
        return null;
    }

    /**
     * 读取TLV格式的AID参数(方式一:字节数组)
     *
     * @param filename 文件名或数据库存储的key
     * @param kernelID 内核ID
     * @param aid      AID
     * @return 数据值
     */
    public byte[] AidReadPacketByteArray(String filename, int kernelID, byte[] aid) {
        // Returns null when no AID matches kernelID and aid. Otherwise the config is packed into
        // TLV by AidPacket.
        ClssConfig configInfo = this.AidRead(filename, kernelID, aid);
        if (configInfo != null) {
            AidPacket packet = new AidPacket(configInfo);
            return packet.packet();
        }
        return null;
    }

    /**
     * 读取TLV格式的AID参数(方式二:十六进制字符串)
     *
     * @param filename 文件名或数据库存储的key
     * @param kernelID 内核ID
     * @param aid      AID
     * @return 数据值
     */
    public String AidReadPacketString(String filename, int kernelID, byte[] aid) {
        byte[] tlvdata = AidReadPacketByteArray(filename, kernelID, aid);
        // As with CAPKs, both a missing AID and empty packed data give null.
        if (tlvdata != null && tlvdata.length > 0) {
            return HexDump.toHexString(tlvdata);
        }
        return null;
    }

    /**
     * 读取所有AID参数，TLV格式的十六进制字符串
     *
     * @param filename 文件名或数据库存储的key
     * @return 多组AID TLV格式的数据
     */
    public String[] AidReadPacketStringAll(String filename) {
        // Both a null list and an empty list return null, not an empty array.
        ClssConfig[] configList = this.AidReadAll(filename);
        if (null != configList) {
            int size = configList.length;
            if (size > 0) {
                // The result has one slot per native entry, so positions match the list returned
                // by AidReadAll.
                String[] datas = new String[size];
                for (int i = 0; i < size; i++) {
                    ClssConfig config = configList[i];
                    // A null entry leaves null at the same index instead of being dropped, so
                    // callers must skip null strings.
                    if (config != null) {
                        AidPacket packet = new AidPacket(config);
                        byte[] bytes = packet.packet();
                        datas[i] = HexDump.toHexString(bytes);
                    }
                }
                return datas;
            }
        }
        return null;
    }

    /**
     * 读取所有CAPK，TLV格式的十六进制字符串
     *
     * @param filename 文件名或数据库存储的key
     * @return 多组CAPK TLV格式的数据
     */
    public String[] CapkReadPacketStringAll(String filename) {
        // Both a null list and an empty list return null, not an empty array.
        ClssCapk[] capkList = this.CapkReadAll(filename);
        if (null != capkList) {
            int size = capkList.length;
            if (size > 0) {
                // The result has one slot per native entry, so positions match the list returned
                // by CapkReadAll.
                String[] datas = new String[size];
                for (int i = 0; i < size; i++) {
                    ClssCapk capk = capkList[i];
                    // A null entry leaves null at the same index instead of being dropped, so
                    // callers must skip null strings.
                    if (capk != null) {
                        CapkPacket packet = new CapkPacket(capk);
                        byte[] bytes = packet.packet();
                        datas[i] = HexDump.toHexString(bytes);
                    }
                }
                return datas;
            }
        }
        return null;
    }

    /**
     * 获取内核库的版本
     *
     * @return 内核库的版本号
     */
    public native String ClssKernelVersion();

    /**
     * 获取内核修改日志
     *
     * @return 内核修改的日志
     */
    public native String ClssKernelGetChangeLog();

    /**
     * 获取内核模块版本
     *
     * @param clssKernelID 内核ID
     */
    public native String ClssKernelModuleVersion(int clssKernelID);

    /**
     * 内核编译时间获取
     */
    public native String ClssKernelMouleCompileTime();

    /**
     * 内核管理器初始化接口(方式一:文件路径)
     *
     * @param aidFilePath AID参数文件
     * @param capkPath    CAPK数据文件
     * @param drlPath     DRL数据文件
     * @param clssUpdate  是否更新
     * @return 内核句柄，类型 ClssKernelContext
     */
    public native ClssKernelContext ClssKernelInit(String aidFilePath, String capkPath, String drlPath, String clssUpdate);

    /**
     * 内核管理器初始化接口(方式二)
     *
     * @param table        AID列表
     * @param capkFilePath CAPK数据库存储key
     * @param drlFilePath  DRL数据库存储key
     * @param updateParams 是否更新参数
     * @return 内核句柄，类型 ClssKernelContext
     */
    public native ClssKernelContext ClssKernelInitEx(byte[][] table, String capkFilePath, String drlFilePath, String updateParams);

    /**
     * 内核去初始化
     *
     * @param ctx 内核句柄，类型 ClssKernelContext
     */
    public native void ClssKernelDeinit(ClssKernelContext ctx);

    /**
     * 内核预处理
     *
     * @param ctx   内核句柄，类型 ClssKernelContext
     * @param param 交易参数，类型 ClssTransParam
     * @return 操作结果
     */
    public native ClssKernelResult ClssKernelPreProcess(ClssKernelContext ctx, ClssTransParam param);

    /**
     * 内核激活接口
     *
     * @param ctx          内核句柄，类型 ClssKernelContext
     * @param termParam    终端参数
     * @param transParam   交易参数
     * @param historyParam 交易历史参数
     * @param reader       读卡回调
     * @return 操作结果
     */
    public native ClssKernelResult ClssKernelActive(ClssKernelContext ctx, ClssTermParam termParam, ClssTransParam transParam,
                                                    ClssTransHistoryParam historyParam, Reader reader);

    /**
     * 内核继续接口
     *
     * @param ctx       内核句柄，类型 ClssKernelContext
     * @param i_result  结果
     * @param date_time 数据
     * @param cl_cb     读卡回调
     * @return 操作结果
     */
    public native ClssKernelResult ClssKernelContinue(ClssKernelContext ctx, int i_result, byte[] date_time, Reader cl_cb);

    /**
     * 发卡行更新处理
     *
     * @param ctx    内核句柄，类型 ClssKernelContext
     * @param reader 读卡回调
     * @return 操作结果
     */
    public native ClssKernelResult ClssKernelIusserUpdateProcessing(ClssKernelContext ctx, Reader reader);

    /**
     * 开始读取日志
     *
     * @param ctx       内核句柄，类型 ClssKernelContext
     * @param cb        读卡回调
     * @param maxLogNum 日志参数
     * @return 操作结果
     */
    public native int ClssKernelStartReadLog(ClssKernelContext ctx, Reader cb, int maxLogNum);

    /**
     * 获取内核数据
     *
     * @param ctx  内核句柄，类型 ClssKernelContext
     * @param tags 需要获取的标签
     * @return tlv 格式数据
     */
    public native byte[] ClssGetKernelData(ClssKernelContext ctx, int[] tags);

    /**
     * 获取读卡类型
     *
     * @param ctx 内核句柄，类型 ClssKernelContext
     * @return 查询结果
     */
    public native ClssProcessTypeInfo ClssGetProcessType(ClssKernelContext ctx);

    /**
     * 获取卡片数据
     *
     * @param ctx 内核句柄，类型 ClssKernelContext
     * @param cb  读卡回调
     * @param tag 需要获取的标签
     * @return 卡片数据
     */
    public native byte[] ClssGetCardData(ClssKernelContext ctx, Reader cb, int tag);

    /**
     * 获取脱机余额
     *
     * @param reader 读卡回调
     * @param type   类型
     * @return 脱机余额
     */
    public native ClssOfflineBalance ClssKernelUnionOfflineBalance(Reader reader, int type);

    /**
     * 获取脱机交易日志
     *
     * @param reader     读卡回调
     * @param max_log_nb 日志条数
     * @return 日志数据
     */
    public native byte[][] ClssKernelUnionOfflineLog(Reader reader, int max_log_nb);

    /**
     * 获取Rupay服务相关数据(方式二)
     *
     * @param table  AID列表
     * @param reader 读卡回调
     * @param params 服务参数
     * @return 服务相关数据
     */
    public native ClssRupayServiceReleatedData ClssKernelRupayServiceReleatedDataEx(byte[][] table, Reader reader,
                                                                                    ClssRupayServiceCombi params);

    /**
     * 获取Rupay服务相关数据(方式一)
     *
     * @param filename 文件名或数据库存储的key
     * @param reader   读卡回调
     * @param params   服务参数
     * @return 服务相关数据
     */
    public native ClssRupayServiceReleatedData ClssKernelRupayServiceReleatedData(String filename, Reader reader,
                                                                                  ClssRupayServiceCombi params);

    /**
     * 获取余额
     *
     * @param ctx 内核句柄，类型 ClssKernelContext
     * @param cb  读卡回调
     * @return 余额
     */
    public native long ClssKernelGetBanlance(ClssKernelContext ctx, Reader cb);

    /**
     * 获取余额
     *
     * @param ctx 内核句柄，类型 ClssKernelContext
     * @param cb  读卡回调
     * @return 余额信息
     */
    public native ClssOfflineBalance ClssKernelGetBanlanceEx(ClssKernelContext ctx, Reader cb);

    /**
     * 获取交易日志
     *
     * @param ctx    内核句柄，类型 ClssKernelContext
     * @param cb     读卡回调
     * @param offset 偏移
     * @param max_nb 最大条数
     * @return 日志数据
     */
    public native byte[] ClssKernelGetLog(ClssKernelContext ctx, Reader cb, int offset, int max_nb);

    /**
     * 用来开/关内核日志
     *
     * @param enable 1:开启日志输出；   0:关闭日志输出
     * @return 操作结果
     */
    public native int ClssKernelLogSwitch(int enable);

    /**
     * 注册内核AID
     *
     * @param ctx     内核句柄，类型 ClssKernelContext
     * @param AppName aid
     * @param name_nb length
     * @return bool
     */
    public native boolean ClssKernelRegistKernelAID(ClssKernelContext ctx, byte[] AppName, int name_nb);

    /**
     * 设置 DRL 参数文件
     *
     * @param ctx  内核句柄，类型 ClssKernelContext
     * @param name DRL文件名或文件路径
     * @return 操作结果
     */
    public native int ClssKernelSetDrlFile(ClssKernelContext ctx, String name);

    /**
     * 增加CAPK
     *
     * @param filename 文件名或KEY
     * @param capk     capk 数据
     * @return 操作结果
     */
    public native int CapkWrite(String filename, ClssCapk capk);

    /**
     * 增加DRL
     *
     * @param filename 文件名或KEY
     * @param drl      drl数据
     * @return 操作结果
     */
    public native int DRLWrite(String filename, ClssDRLData drl);

    /**
     * 增加AID
     *
     * @param filename 文件名或KEY
     * @param aid      aid数据
     * @return 操作结果
     */
    public native int AidWrite(String filename, ClssConfig aid);

    /**
     * 增加CRL
     *
     * @param filename 文件名或KEY
     * @param crl      crl数据
     * @return 操作结果
     */
    public native int CRLWrite(String filename, ClssCRLData crl);

    /**
     * 读取CAPK公钥数据
     *
     * @param filename 文件名或KEY
     * @param rid      RID
     * @param index    公钥索引
     * @return 操作结果
     */
    public native ClssCapk CapkRead(String filename, byte[] rid, int index);

    /**
     * 读取所有CAPK公钥数据
     *
     * @param filename 文件名或KEY
     * @return 操作结果
     */
    public native ClssCapk[] CapkReadAll(String filename);

    /**
     * 读取DRL数据
     *
     * @param filename 文件名或KEY
     * @return 操作结果
     */
    public native ClssDRLData[] DRLRead(String filename);

    /**
     * 读取指定文件里所有AID
     *
     * @param filename 文件名或数据库存储的key
     * @return 操作结果
     */
    public native ClssConfig[] AidReadAll(String filename);

    /**
     * 读取指定文件里指定AID
     *
     * @param filename 文件名或KEY
     * @param kernelID 内核ID
     * @param aid      aid值
     * @return 操作结果
     */
    public native ClssConfig AidRead(String filename, int kernelID, byte[] aid);

    /**
     * 读取CRL数据
     *
     * @param filename 文件名或KEY
     * @return 操作结果
     */
    public native ClssCRLData[] CRLRead(String filename);

    /**
     * 增加黑名单卡
     *
     * @param filename 文件名或数据库存储的key
     * @param carBlk   黑名单卡数据
     * @return 操作结果
     */
    public native int CardBlkWrite(String filename, ClssCardBlkData carBlk);

    /**
     * 读取黑名单卡
     *
     * @param filename 文件名或数据库存储的key
     * @return 操作结果
     */
    public native ClssCardBlkData[] CardBlkRead(String filename);

    /**
     * 根据rid和index删除CAPK
     *
     * @param filename 文件名或KEY
     * @param rid      RID
     * @param index    公钥索引
     * @return 操作结果
     */
    public native int CapkDelete(String filename, byte[] rid, int index);

    /**
     * 删除所有CAPK
     *
     * @param filename 文件名或数据库存储的key
     * @return 操作结果
     */
    public native int CapkClear(String filename);

    /**
     * 删除所有DRL
     *
     * @param filename 文件名或数据库存储的key
     * @return 非0失败
     */
    public native int DRLClear(String filename);

    /**
     * 删除所有AID参数
     *
     * @param filename 文件名或数据库存储的key
     * @return 非0失败
     */
    public native int AidClear(String filename);

    /**
     * 删除所有CRL
     *
     * @param filename 文件名或数据库存储的key
     * @return 非0失败
     */
    public native int CRLClear(String filename);

    /**
     * 删除所有黑名单卡
     *
     * @param filename 文件名或数据库存储的key
     * @return 非0失败
     */
    public native int CardBlkClear(String filename);

    /**
     * 删除AID
     *
     * @param filename 文件名或KEY
     * @param aid      AID值
     * @param kernelID 内核ID
     * @return 操作结果
     */
    public native int AidDelete(String filename, byte[] aid, int kernelID);


}
