/*
 * Asks the device over characteristic 2 whether an OTA update is complete. The frame is built by
 * getOTAData with empty content, and a non-zero byte at response offset 3 is reported as -1.
 */
package com.raltanor.spotled.cmd;

public class QueryDeviceOTAWhetherCompleteCommand extends Command {
	
	public QueryDeviceOTAWhetherCompleteCommand() {
		super(CMD_QUERY_DEVICE_OTA_WHETHER_COMPLETE);
		
		characteristic = 2;
		
		this.content = new byte[0];
	}

	@Override
	public byte[] getData() {
		return getOTAData();
	}
	
	@Override
	protected int handleResponse() {
		if((this.responseData[3]&0xff) != 0) {
			return -1;
		}
		return 0;
	}
}
