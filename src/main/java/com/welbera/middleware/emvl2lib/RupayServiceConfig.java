package com.welbera.middleware.emvl2lib;

/**
 * RuPay service-based configuration, held by the kernel.
 */
public class RupayServiceConfig {
    private RupayPRMacqNonLegacy[] prMacqNonLegacies;

    public RupayPRMacqNonLegacy[] getPrMacqNonLegacies() {
        return prMacqNonLegacies;
    }
}
