/*
 * Bundles the byte arrays and the array of ClssPRMacqCombi entries that are passed as the params
 * argument to ClssKernelApi's two Rupay service-data calls. The setters store references without
 * checks, and the entry array is reached only through an index getter and a length getter.
 */
package com.lordador.clsskernel;

public class ClssRupayServiceCombi {
    private byte[] PRMacq_KCV_TempLeg;
    private byte[] PRMiss;
    private byte[] Ser_ID;
    private byte[] Service_qualifier;
    private byte[] Service_data;
    private ClssPRMacqCombi[] PRMacq_Combi_Buf;

    public byte[] getPRMiss() {
        return PRMiss;
    }

    public byte[] getService_data() {
        return Service_data;
    }

    public byte[] getPRMacq_KCV_TempLeg() {
        return PRMacq_KCV_TempLeg;
    }

    public ClssPRMacqCombi getPRMacq_Combi(int i) {
        // Returns null when no array was set or when i is at or past its end; an entry inside the
        // range may itself be null.
        if (PRMacq_Combi_Buf != null && i < PRMacq_Combi_Buf.length) {
            return PRMacq_Combi_Buf[i];
        }
        return null;
    }

    public byte[] getService_qualifier() {
        return Service_qualifier;
    }

    public byte[] getSer_ID() {
        return Ser_ID;
    }

    public int getPRMacq_Combi_Buf_length() {
        // Reports 0 when no array was set, so a loop from 0 up to this length that calls
        // getPRMacq_Combi never goes past the end; with three entries it returns 3, and
        // getPRMacq_Combi(3) returns null.
        if (PRMacq_Combi_Buf != null) {
            return PRMacq_Combi_Buf.length;
        }
        return 0;
    }

    public void setPRMiss(byte[] PRMiss) {
        this.PRMiss = PRMiss;
    }

    public void setSer_ID(byte[] ser_ID) {
        this.Ser_ID = ser_ID;
    }

    public void setPRMacq_KCV_TempLeg(byte[] PRMacq_KCV_TempLeg) {
        this.PRMacq_KCV_TempLeg = PRMacq_KCV_TempLeg;
    }

    public void setPRMacq_Combi_Buf(ClssPRMacqCombi[] PRMacq_Combi_Buf) {
        this.PRMacq_Combi_Buf = PRMacq_Combi_Buf;
    }

    public void setService_qualifier(byte[] service_qualifier) {
        this.Service_qualifier = service_qualifier;
    }

    public void setService_data(byte[] service_data) {
        this.Service_data = service_data;
    }
}
