/*
 * Collects string keys and int error codes under one class. The keys are plain literals, so code
 * that stores values under them and code that reads them back must use the same constant for the
 * two to match.
 */
package com.welbera.data.bean;

public class KeyBoardConstant {
    public static final String BUNDLE_KEY_DESTYPE = "desType";
    public static final String BUNDLE_KEY_KEYINDEX = "keyIndex";
    public static final String BUNDLE_KEY_DISPLAYKEYVALUE = "displaykeyvalue";
    
    public static final String BUNDLE_KEY_KEYSTYPE = "keysType";
    
    /**
     * The constant name and its literal differ: the key written is "pinLimit", not "pinLength".
     */
    public static final String BUNDLE_KEY_PIN_LENGTH = "pinLimit";
    public static final String BUNDLE_KEY_PAN = "pan";
    public static final String BUNDLE_KEY_PINALGMODE = "pinAlgMode";
    public static final String BUNDLE_KEY_RANDOM = "random";
    public static final String BUNDLE_KEY_IS_ONLINE = "isOnline";
    public static final String BUNDLE_KEY_LENLIMIT = "lenLimit";
    public static final String BUNDLE_KEY_PROMPT_STRING = "promptString";
    public static final String BUNDLE_KEY_ENCRYPTED = "encrypted";
    public static final String BUNDLE_KEY_TIMEOUT = "timeout";
    
    
    /**
     * 255 is the only positive error code here; the others run from -1 down to -5.
     */
    public static final int ERROR_CODE_OTHER = 255;
    public static final int ERROR_CODE_INPUT_EXECPTION = -1;
    public static final int ERROR_CODE_TIME_OUT = -2;
    
    public static final int ERROR_CODE_PLAIN_NULL = -3;
    public static final int ERROR_CODE_ENCRYPT_FAIL = -4;
    public static final int ERROR_CODE_CIPHER_NULL = -5;
    
}
