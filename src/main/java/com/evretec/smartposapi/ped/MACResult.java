package com.evretec.smartposapi.ped;

/**
 * MAC and KSN (null for MK/SK keys) of a MAC calculation.
 */
public class MACResult extends com.welbera.data.bean.MACResult {
}
