/*
 * Business exception for PIN pad failures that keeps the device's status code alongside a readable
 * message. Each public constant is a pair of a two-character code and a bilingual description, and
 * the private PINPAD_ERRCODE table gathers them for message lookup. The String and String[]
 * constructors resolve the description through setErrMsg and pass it to the parent constructor,
 * then store the code. The two-argument form skips the table and passes the caller's message
 * unchanged. getErrCode hands the stored code back to callers that branch on it.
 */
package com.welbera.exception;

import java.io.Serializable;

/**** PINPAD 业务异常 ****/
public class PINPADException extends com.evretec.exception.PINPADException implements Serializable {

    /**
     * Fixed serialization version, needed because the class declares Serializable; changing it
     * makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    /*****************************PINPAD返回码定义*********************************/
    //成功
    public static final String PINPAD_CODE_OK[] =  	  	  {	"00","成功(Success)" };

    //密钥模式无效
    public static final String PINPAD_CODE_ERR_KEYMODE_INVALID[]= {"3F","密钥模式无效Invalid key mode" };
    //索引无效
    public static final String PINPAD_CODE_ERR_KEYIDX_INVALID[]=  {"41","索引无效Invalid index" };
    //密钥长度有误
    public static final String PINPAD_CODE_ERR_KEY_LENGTH[]=      {"42","密钥长度有误Key length error" };
    //密钥类型有误
    public static final String PINPAD_CODE_ERR_KEY_TYPE[]=        {"43","密钥类型有误Key type error" };
    //打开文件失败
    public static final String PINPAD_CODE_ERR_OPEN_FILE_FAIL []= {"44","打开文件失败Failed to open file" };
    //读文件失败
    public static final String PINPAD_CODE_ERR_READ_FILE_FAIL []={"45","读文件失败Failed to read file" };
    //写文件失败
    public static final String PINPAD_CODE_ERR_WRITE_FILE_FAIL []={"46","写文件失败Failed to write file" };
    //存在相同密钥
    public static final String PINPAD_CODE_ERR_EXIST_SAME_KEY []= {"47","存在相同密钥Have the same key" };
    //源密钥不存在
    public static final String PINPAD_CODE_ERR_ORIGIN_KEY_EXIST[]={"48","源密钥不存在Source key does not exist" };
    //密钥未初始化
    public static final String PINPAD_CODE_ERR_KEY_NO_INIT []=   {"49","密钥未初始化Key not initialized" };
    //参与计算数据长度有误
    public static final String PINPAD_CODE_ERR_DATA_LENGTH []=   {"50","参与计算数据长度有误Involved in calculating the length of data is wrong" };
    //主密钥不存在
    public static final String PINPAD_CODE_ERR_NO_EXIST_MKEY []={"51","主密钥不存在Master key does not exist" };
    //不存在TMS主密钥
    public static final String PINPAD_CODE_ERR_NO_EXIST_TMS_MKEY[]={"52","不存在TMS主密钥here is no TMS master key" };
    //DES模式有误
    public static final String PINPAD_CODE_ERR_DES_MODE[] =		  {"53","DES模式有误DES mode error" };
    //入参未初始化
    public static final String PINPAD_CODE_ERR_PARAM_NO_INIT[] = {"54","入参未初始化The input parameter is not initialized" };
    //参数有误
    public static final String PINPAD_CODE_ERR_PARAM_ERROR[] = 	  {"55","参数有误Parameter error" };
    //主帐号标识有误
    public static final String PINPAD_CODE_ERR_PAN_ERROR[] = 		  {"56","主帐号标识有误The main account identifier is incorrect" };
    //主帐号哈希值有误 主帐号哈希值有误
    public static final String PINPAD_CODE_ERR_PANHASH_ERROR[] =   {"57","主帐号哈希值有误主帐号哈希值有误The main account hash value is incorrect" };
    //参与计算数据过长
    public static final String PINPAD_CODE_ERR_DATA_TOO_LENGTH[] = {"58","参与计算数据过长Participate in the calculation of data is too long" };
    //块参数有误
    public static final String PINPAD_CODE_ERR_BLOCK_PARAM_ERROR[] ={"59","块参数有误Block parameters are incorrect" };
    //算法不支持
    public static final String PINPAD_CODE_ERR_ALGORITHM_NOT_SUPPORT_ERROR[]= {"5A","算法不支持Algorithm not supported" };
    //KCV长度错误
    public static final String PINPAD_CODE_ERR_KCV_LENGTH_INVALID_ERROR[]= {"5B",	" KCV长度错误Invalid KCV length" };
    //RSA计算有误
    public static final String PINPAD_CODE_ERR_RSA_CAL_ERROR[] =   {"60"," RSA计算有误RSA calculation error" };
    //MAC计算模式有误
    public static final String PINPAD_CODE_ERR_MAC_CAL_MODE[] =    {"61","MAC计算模式有误MAC calculation model is wrong" };
    //KCV校验错
    public static final String PINPAD_CODE_ERR_KCV_CAL_ERROR[] =   {"65","KCV校验错KCV parity error" };
    //根密钥不存在
    public static final String PINPAD_CODE_ERR_ROOT_KEY_EXIST[]=   {"66","根密钥不存在Root key is not exist" };
    //SN密钥不存在
    public static final String PINPAD_CODE_ERR_SN_KEY_EXIST[] =    {"67","SN密钥不存在SN key is not exist" };
    //SN密钥保存错误
    public static final String PINPAD_CODE_ERR_SAVE_SN_KEY_ERROR[]={"68","SN密钥保存错误Save SN key error" };
    //密钥hash值错误
    public static final String PINPAD_CODE_ERR_KEY_HASH_ERROR[] =  {"69","密钥hash值错误The hash of key is error" };
    //密钥下载次数限制
    public static final String PINPAD_CODE_ERR_IMPORTKEY_LIMIT[] = {"70","密钥下载次数限制Key import out of limit times" };
    //密钥区满
    public static final String PINPAD_CODE_ERR_KEYBLOCK_FULL[] =   {"71","密钥区已满Key block full" };
    //密钥区为空
    public static final String PINPAD_CODE_ERR_KEYBLOCK_NULL[] =   {"72","密钥区为空Key block is null" };
    //KSN长度错误
    public static final String PINPAD_CODE_ERR_INVALID_KSN_LEN[] = {"7F","KSN长度错误KSN length invalid" };
    //初始化DUKPT密钥错误
    public static final String PINPAD_CODE_ERR_INIT_DUKPT_KEY[] =  {"80","初始化DUKPT密钥错误Init dukpt key error" };
    //设置DUKPT组密钥错
    public static final String PINPAD_CODE_ERR_SET_DUKPT_GROUPKEY[] ={"81","设置DUKPT组密钥错Set dukpt group key error" };
    //获取DUKPT组密钥错
    public static final String PINPAD_CODE_ERR_GET_DUKPT_GROUPKEY[] ={"82","获取DUKPT组密钥错Get dukpt group key error" };
    //设置DUKPT当前密钥错
    public static final String PINPAD_CODE_ERR_SET_DUKPT_KEY[] =   {"83","设置DUKPT当前密钥错Set dukpt key error" };
    //获取DUKPT当前密钥错
    public static final String PINPAD_CODE_ERR_GET_DUKPT_KEY[] =   {"84","获取DUKPT当前密钥错Get dukpt key error" };
    //DUKPT当前密钥不存在
    public static final String PINPAD_CODE_ERR_DUKPT_KEY_EXIST[] = {"85","DUKPT当前密钥不存在Dukpt key is not exist" };
    //DUKPT组密钥不存在
    public static final String PINPAD_CODE_ERR_DUKPT_GROUPKEY_EXIST[] = {"86","DUKPT组密钥不存在Dukpt group key is not exist" };
    //DUKPT存储空间满
    public static final String PINPAD_CODE_ERR_DUKPT_BLOCK_FULL[] = {"87","DUKPT存储空间满The block of Dukpt key is full" };
    //其他错误
    public static final String PINPAD_CODE_ERR_OTHER[] =   	 {"ff","其他错误Other error" };
    //超时&取消输入
    public static final String PINPAD_CODE_ERR_TIME_OUT[] =   	 {"fe","输密超时Timeout timeout" };
    /**
     * Codes mix case, such as "5A" beside "fa"; lookup uses equalsIgnoreCase, so a device reply of
     * "FA" or "5a" still finds its entry.
     */
    public static final String PINPAD_CODE_ERR_CANCEL_INPUT[] =   	 {"fa","取消输入Cancel input" };
    /**
     * Lookup table scanned by setErrMsg; every constant declared above appears here exactly once,
     * and all codes are distinct, so order does not change results. A new constant's description
     * is only used by the String constructors if it is also added here. "00" is listed too, so
     * constructing with it yields the success text as the message.
     */
    private static final String PINPAD_ERRCODE[][] = new String[][] { PINPAD_CODE_OK,
            PINPAD_CODE_ERR_KEYMODE_INVALID, PINPAD_CODE_ERR_KEYIDX_INVALID, PINPAD_CODE_ERR_KEY_LENGTH, PINPAD_CODE_ERR_KEY_TYPE,
            PINPAD_CODE_ERR_OPEN_FILE_FAIL, PINPAD_CODE_ERR_READ_FILE_FAIL, PINPAD_CODE_ERR_WRITE_FILE_FAIL, PINPAD_CODE_ERR_EXIST_SAME_KEY,
            PINPAD_CODE_ERR_ORIGIN_KEY_EXIST, PINPAD_CODE_ERR_KEY_NO_INIT, PINPAD_CODE_ERR_DATA_LENGTH,
            PINPAD_CODE_ERR_NO_EXIST_MKEY, PINPAD_CODE_ERR_NO_EXIST_TMS_MKEY, PINPAD_CODE_ERR_DES_MODE,
            PINPAD_CODE_ERR_PARAM_NO_INIT, PINPAD_CODE_ERR_PARAM_ERROR, PINPAD_CODE_ERR_PAN_ERROR,
            PINPAD_CODE_ERR_PANHASH_ERROR, PINPAD_CODE_ERR_DATA_TOO_LENGTH, PINPAD_CODE_ERR_BLOCK_PARAM_ERROR,
            PINPAD_CODE_ERR_ALGORITHM_NOT_SUPPORT_ERROR, PINPAD_CODE_ERR_KCV_LENGTH_INVALID_ERROR, PINPAD_CODE_ERR_RSA_CAL_ERROR,
            PINPAD_CODE_ERR_MAC_CAL_MODE, PINPAD_CODE_ERR_OTHER, PINPAD_CODE_ERR_TIME_OUT /*超时&取消输入*/,
            PINPAD_CODE_ERR_CANCEL_INPUT /*超时&取消输入*/,PINPAD_CODE_ERR_KCV_CAL_ERROR,PINPAD_CODE_ERR_ROOT_KEY_EXIST,PINPAD_CODE_ERR_SN_KEY_EXIST,
            PINPAD_CODE_ERR_SAVE_SN_KEY_ERROR,PINPAD_CODE_ERR_KEY_HASH_ERROR,PINPAD_CODE_ERR_IMPORTKEY_LIMIT,PINPAD_CODE_ERR_KEYBLOCK_FULL,
            PINPAD_CODE_ERR_KEYBLOCK_NULL,PINPAD_CODE_ERR_INVALID_KSN_LEN,PINPAD_CODE_ERR_INIT_DUKPT_KEY,PINPAD_CODE_ERR_SET_DUKPT_GROUPKEY,
            PINPAD_CODE_ERR_GET_DUKPT_GROUPKEY,PINPAD_CODE_ERR_SET_DUKPT_KEY,PINPAD_CODE_ERR_GET_DUKPT_KEY,PINPAD_CODE_ERR_DUKPT_KEY_EXIST,
            PINPAD_CODE_ERR_DUKPT_GROUPKEY_EXIST,PINPAD_CODE_ERR_DUKPT_BLOCK_FULL};

    /**
     * Holds the code exactly as it was passed in; it is not normalised, so "FA" stays "FA" even
     * though the lookup matched the "fa" entry.
     */
    private String errCode;

    /**
     * Passing "41" gives the message "索引无效Invalid index" and stores "41". setErrMsg runs while the
     * arguments to super are evaluated, so a null code throws NullPointerException before the
     * exception is built.
     */
    public PINPADException(String errCode){
        super(setErrMsg(errCode));
        this.errCode = errCode;
    }

    /**
     * Intended for the public pairs, as in new PINPADException(PINPAD_CODE_ERR_TIME_OUT). Element
     * 1 is ignored and the message comes from the table, so a hand-built array whose text differs
     * from the table is reported with the table text. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public PINPADException(String[] errInfo){
        super(setErrMsg(errInfo[0]));
        this.errCode = errInfo[0];
    }

    /**
     * Bypasses the table entirely, so the code need not be listed and the message is used word for
     * word.
     */
    public PINPADException(String errCode, String errMsg){
        super(errMsg);
        this.errCode = errCode;
    }

    /**
     * Walks the whole table without breaking early; because codes are distinct, at most one entry
     * matches. An unknown code such as "99" keeps the default unlisted-error text rather than
     * taking the "ff" entry's description.
     */
    private static String setErrMsg(String errCode){
        String errMsg = "(其他错误,未在错误列表)Other error";
        for (String pINPADErrCode[] : PINPAD_ERRCODE) {
            if (errCode.equalsIgnoreCase(pINPADErrCode[0])) {
                errMsg = pINPADErrCode[1];
            }
        }
        return errMsg;
    }

    /**
     * Returns the code as supplied, which may differ in letter case from the element 0 of the
     * matching table entry.
     */
    public String getErrCode(){
        return errCode;
    }


}
