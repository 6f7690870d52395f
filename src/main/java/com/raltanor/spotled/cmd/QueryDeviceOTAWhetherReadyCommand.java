/*
 * Asks the device over characteristic 2 whether it is ready for an OTA update of a given version
 * and size. The reply status is checked at offset 3, where non-zero gives -1.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

public class QueryDeviceOTAWhetherReadyCommand extends Command {
	
	public QueryDeviceOTAWhetherReadyCommand() {
		super(CMD_QUERY_DEVICE_OTA_WHETHER_READY);
		
		characteristic = 2;
		
		this.content = new byte[5];
	}
	
	@Override
	public byte[] getData() {
		return getOTAData();
	}
	
	public void queryDeviceOTAWhetherReady(int version, int size) {
		// The content is a two-byte version at bytes 0–1 and a three-byte size at bytes 2–4, so
		// size must fit in three bytes (at most 16777215). This method must run before getData, or
		// zeros are sent.
		Utils.setTwoBytesData(this.content, version, 0);
		Utils.setThreeBytesData(this.content, size, 2);
	}

	@Override
	protected int handleResponse() {
		if((this.responseData[3]&0xff) != 0) {
			return -1;
		}
		return 0;
	}
	
}
