/*
 * Queries the device's hardware type, hardware version and firmware version. handleResponse fills
 * the fields after a zero status byte, and the getters return 0 until then.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 查询设备版本命令
public class QueryDeviceVersionCommand extends Command {
	
	// 硬件型号
	private int hardwareType;
	
	// 硬件版本
	private int hardwareVersion;
	
	// 固件版本
	private int firmwareVersion;
	
	public QueryDeviceVersionCommand() {
		super(CMD_QUERY_DEVICE_VERSION);
		
		content = new byte[0];
	}
	
	public int getHardwareType() {
		return this.hardwareType;
	}


	public int getHardwareVersion() {
		return this.hardwareVersion;
	}
	
	public int getFirmwareVersion() {
		return this.firmwareVersion;
	}

	@Override
	public byte[] getData() {
		return getCommandData();
	}
	
	@Override
	protected int handleResponse() {
		if(this.responseData[CONTENT_POS] != 0) {
			return -1;
		}
		
		// The layout after the status byte is hardware type in two bytes (5–6), hardware version
		// in four (7–10) and firmware version in four (11–14), so the reply needs at least 15
		// bytes.
		this.hardwareType = Utils.getTwoBytesData(this.responseData, CONTENT_POS + 1);
		this.hardwareVersion = Utils.getFourBytesData(this.responseData, CONTENT_POS + 3);
		this.firmwareVersion = Utils.getFourBytesData(this.responseData, CONTENT_POS + 7);
		return 0;
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_QUERY_DEVICE_VERSION_RESPONSE;
	}
	
}
