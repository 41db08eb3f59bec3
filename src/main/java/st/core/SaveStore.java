/*
 * Keeps a 14-byte save block in record 1 of an RMS record store. loadRecord reads it, or creates a
 * zeroed block when the store is empty. readBits and writeBits pack little-endian fields into the
 * in-memory copy, and saveRecord writes that copy back. loadRecord has to run first, since the
 * other methods use the array it sets.
 */
package st.core;

import javax.microedition.rms.RecordStore;

/**
 *
 *	存档读写类：用于存储需要长期保存的数据
 *	1. 允许少量随机字节读写操作
 *	2. <b>不支持</b>自定义记录块长度,固定为14字节
 */

public final class SaveStore {
	private static byte[] recordData;
	public static void saveRecord() {
		try {
			RecordStore r = RecordStore.openRecordStore("GoldMinerIII_v1QQ", true);
			if (r == null) return;

			r.setRecord(1, recordData, 0, recordData.length);
			if (r != null) {
				r.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadRecord() {
		try {
			RecordStore r = RecordStore.openRecordStore("GoldMinerIII_v1QQ", true);
			if (r == null) return;

			if (r.getNumRecords() == 0) {
				recordData = null;
				recordData = new byte[14];
				r.addRecord(recordData, 0, 14);
			} else {
				recordData = null;
				recordData = r.getRecord(1);
			}
			if (r != null) {
				r.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* @param info format:	0b00000000_000【(offset)】_0000【(len)】, where len <= 4
	*/
	public static int readBits(final int info, final int at) {
		int i = 0;
		final int len = info & 15;
		final int offset = info >> 4;
		int idx = offset + at*len;
		// A field that starts past the block reads as 0; one that runs past it is cut at byte 13.
		if (idx >= 14) return 0;
		for (int j = 0; idx < 14 && j < len; j++, idx++) {
			i |= (0xFF&recordData[idx]) << (j << 3);
		}
		if (len <= 1) {
			i = (byte)i;
		} else if (len <= 2) {
			i = (short)i;
		}
		return i;
	}

	/**
	* @param info format:	0b00000000_000【(offset)】_0000【(len)】, where len <= 4
	*/
	public static void writeBits(int val, final int info, final int at) {
		final int len = info & 15;
		final int offset = info >> 4;
		int idx = offset + at*len;
		if (idx >= 14) return;
		for (int j = 0; idx < 14 && j < len; j++, idx++) {
			recordData[idx] = (byte)(0xFF&val);
			val >>= 8;
		}
	}
}
