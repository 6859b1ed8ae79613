package com.welbera.smartpos.printer;

/**
 * 字体配置类（尚未实现）
 */
public class FontConfig {
}
