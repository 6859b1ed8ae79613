/*
 * Annotation with a single reminder string defaulting to "TLV".
 */
package com.welbera.smartpos.systemupdate.tlv;

public @interface TlvReminder {
    String reminder() default "TLV";
}
