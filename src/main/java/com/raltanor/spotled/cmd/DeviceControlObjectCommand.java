/*
 * Sends a device control object command. Its two-byte content holds the operation code written by
 * setContent, and it accepts only a reply typed CMD_DEVICE_CONTROL_OBJECT_RESPONSE.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

public class DeviceControlObjectCommand extends Command{
	
	public DeviceControlObjectCommand() {
		super(CMD_DEVICE_CONTROL_OBJECT);
		
		content = new byte[2];
		
		characteristic = 1;
	}
	
	public void setContent(int operation) {
		Utils.setTwoBytesData(this.content, operation, 0);
	}

	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == com.raltanor.spotled.cmd.Constants.CMD_DEVICE_CONTROL_OBJECT_RESPONSE;
	}
	
}
