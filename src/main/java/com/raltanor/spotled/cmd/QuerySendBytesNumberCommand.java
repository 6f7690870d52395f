/*
 * Asks over characteristic 2 how many OTA bytes the device has received. The frame is built by
 * getOTAData.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

public class QuerySendBytesNumberCommand extends Command {
	
	private int bytesNumber = -1;
	
	public QuerySendBytesNumberCommand() {
		super(CMD_GET_SENT_BYTES_NUMBER);
		
		characteristic = 2;
		
		content = new byte[0];
	}

	@Override
	public byte[] getData() {
		return getOTAData();
	}

	@Override
	protected int handleResponse() {
		
		// The inherited result field takes the status at byte 2, and the count is two bytes at
		// 3–4. Both are set even when the status is non-zero.
		result = this.responseData[2] & 0x0ff;
		bytesNumber = Utils.getTwoBytesData(this.responseData, 3);
		
		return result;
	}
	
	public int getBytesNumber() {
		return bytesNumber;
	}

}
