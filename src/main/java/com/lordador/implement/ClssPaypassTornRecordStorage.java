/*
 * Keeps PayPass torn records in an in-memory list with the oldest first, capped at the limit
 * passed to each add. clean walks that list against the current time, removes every record whose
 * stored time plus lifetime has passed, and reports each one to the listener as a TLV outcome.
 * After those reports it always sends one closing outcome.
 */
package com.lordador.implement;

import android.util.Log;

import com.lordador.clsskernel.ClssPaypassSystemListener;
import com.lordador.clsskernel.ClssPaypassTornCallback;
import com.lordador.tlv.Tlv;
import com.lordador.tlv.TlvUnit;
import com.lordador.util.HexDump;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************
 * ClssPaypassTornRecordStorage类
 */
public class ClssPaypassTornRecordStorage extends ClssPaypassTornCallback {
	private static volatile ClssPaypassTornRecordStorage instance = null;

	private List<byte[]> tornRecordList = new ArrayList<byte[]>();
	private String TAG ="PaypassActivity";

	public static ClssPaypassTornRecordStorage getInstance() {
		synchronized (ClssPaypassTornRecordStorage.class) {
			if (instance == null)
				instance = new ClssPaypassTornRecordStorage();
		}

		return instance;
	}

	@Override
	public boolean add(byte[] data, int MaxNumberOfRecord)

	{
		// Evicts the oldest records until there is room for one more; with a limit of 3 and 3
		// stored, index 0 is removed once and the new record is appended last.
		while (tornRecordList.size() >= MaxNumberOfRecord) {
			tornRecordList.remove(0);
		}

		tornRecordList.add(data);

		return true;
	}

	@Override
	public int getNum() {
		return tornRecordList.size();
	}

	@Override
	public byte[] read(int index)

	{
		// Indexes follow insertion order after evictions; ArrayList throws
		// IndexOutOfBoundsException for an index outside 0..getNum()-1.
		return tornRecordList.get(index);
	}

	@Override
	public void delete(int index)

	{
		tornRecordList.remove(index);
	}

	@Override
	public void clearAll()
	{
		tornRecordList.clear();
	}

	private boolean _expired_check(byte[] time, byte[] clss_torn) {
		// Missing, empty or wrongly sized input counts as not expired, so the record is kept
		// rather than dropped.
		if ((clss_torn == null) || (clss_torn.length <= 0) || (time == null) || (time.length != 3))
			return false;

		Tlv tlv = new Tlv();
		tlv.parse(clss_torn);

		TlvUnit time_torn_unit = tlv.find(0x9F21);
		TlvUnit life_time_unit = tlv.find(0xdf811c);

		if ((time_torn_unit == null) || (life_time_unit == null)) {
			return false;
		}

		// Requires a 3-byte hhmmss torn time under 9F21 and a 2-byte lifetime under DF811C; any
		// other length is also treated as not expired.
		if ((time_torn_unit.getLen() != 3) || (life_time_unit.getLen() != 2)) {
			return false;
		}

		Log.i(TAG, "TIME NOW : " + HexDump.toHexString(time));
		Log.i(TAG, "TIME TORN : " + HexDump.toHexString(time_torn_unit.getValue()));
		Log.i(TAG, "LIFE TIME : " + HexDump.toHexString(life_time_unit.getValue()));
		
		int unsigned_byte0,unsigned_byte1;
		
		// Converts both times to seconds since midnight; e.g. 00:00:10 is 10 and 23:59:50 is
		// 86390, so the wrap step below lifts 10 to 86410.
		int time_now =  _bcd_to_int(time[0]) * 3600 +  _bcd_to_int(time[1]) * 60 + _bcd_to_int(time[2]);
		int time_torn = _bcd_to_int(time_torn_unit.getValue()[0]) * 3600 + _bcd_to_int(time_torn_unit.getValue()[1]) * 60 + _bcd_to_int(time_torn_unit.getValue()[2]);
		// A time before the torn one is on the next day.
		if (time_now < time_torn)
			time_now += 24 * 3600;

		// Java bytes are signed, so a negative byte is lifted back into 0..255 before use; e.g.
		// lifetime bytes 01 2C give 1*256 + 44 = 300 seconds.
		if ((life_time_unit.getValue()[0] & 0x80) == 0x80)
			unsigned_byte0 = life_time_unit.getValue()[0] + 256;
		else
			unsigned_byte0 = life_time_unit.getValue()[0];

		if ((life_time_unit.getValue()[1] & 0x80) == 0x80)
			unsigned_byte1 = life_time_unit.getValue()[1] + 256;
		else
			unsigned_byte1 = life_time_unit.getValue()[1];

		int lift_time = unsigned_byte0 * 256 + unsigned_byte1;

		
		Log.i(TAG, "time_now = " + time_now + "\r\n" + "time_torn = " + time_torn + "\r\n" + "lift_time = " + lift_time + "\r\n");
	
		// The check is strict: a torn time of 86390 with a lifetime of 20 expires only after
		// 86410, so exactly 86410 is kept.
		if (time_now > (time_torn + lift_time)) 
			return true;
		
		return false;
	}

	/** hh, mm and ss are BCD (n6), so 0x59 is 59. */
	private static int _bcd_to_int(byte bcd) {
		return ((bcd >> 4) & 0x0F) * 10 + (bcd & 0x0F);
	}

	public void clean(byte[] time, ClssPaypassSystemListener listener) {
		boolean ret = false;

		// Each pass stops at the first expired record and rescans from index 0 after removing it,
		// because removal shifts later indices; the loop ends when a full pass finds nothing
		// expired.
		do {
			ret = false;
			int len = tornRecordList.size();

			if (len > 0) {
				int i = 0;

				for (i = 0; i < len; i++) {
					ret = _expired_check(time, tornRecordList.get(i));
					if (ret)
						break;
				}

				if (ret) {
					if (listener != null) {
						Tlv tlv = new Tlv();
						// The expired record is wrapped in FF8101, and that packet is then nested
						// under FF8106 beside DF8129 and DF8115 units in the outcome that is sent.
						TlvUnit tlvUnit = new TlvUnit(0xff8101, tornRecordList.get(i).length, tornRecordList.get(i));

						tlv.add(tlvUnit);
						byte[] dd = tlv.packet();

						tlv = new Tlv();
						tlvUnit = new TlvUnit(0xdf8129, 8, new byte[] {});
						tlv.add(tlvUnit);

						byte[] adff14 = new byte[] { 0, 0, 0, 0, 0, 0 };

						tlvUnit = new TlvUnit(0xdf8115, 6, adff14);

						tlv.add(tlvUnit);

						tlvUnit = new TlvUnit(0xff8106, dd.length, dd);

						tlv.add(tlvUnit);

						listener.sendOutcome(tlv.packet());
					}
					// The record is removed even when there is no listener, so expiry still
					// shrinks the list without any report.
					tornRecordList.remove(i);
				}
			}
		} while (ret);

		// Sent once after the loop, whether or not any record expired, and only when a listener is
		// given.
		if (listener != null) {
			byte[] adff14 = new byte[] { 0, 0, 0, 0, 0, 0 };
			Tlv tlv = new Tlv();
			TlvUnit tlvUnit = new TlvUnit(0xdf8129, 8, new byte[] {});

			tlv.add(tlvUnit);

			listener.sendOutcome(tlv.packet());
		}
	}
}
