package com.welbera.middleware.emvl2lib;

/**
 * One RuPay PRMacq key entry of a RupayServiceConfig, read by the kernel.
 */
public class RupayPRMacqNonLegacy {
}
