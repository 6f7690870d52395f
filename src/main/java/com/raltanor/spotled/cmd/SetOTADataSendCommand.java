/*
 * Sends a chunk of OTA data over characteristic 3.
 */
package com.raltanor.spotled.cmd;

public class SetOTADataSendCommand extends Command {
	
	public SetOTADataSendCommand() {
		super(CMD_SET_DATA_SEND);
		
		characteristic = 3;
	}
	
	@Override
	public byte[] getData() {
		// Unlike the other commands, it sends the raw content with no framing from getCommandData
		// or getOTAData.
		return getContent();
	}
	
	/**
	 * 设置对象内容
	 * 
	 * @param data
	 */
	public void setContent(byte[] data) {
		// 数据长度
		this.content = new byte[data.length];
		System.arraycopy(data, 0, this.content, 0, data.length);
	}
	
	@Override
	protected int handleResponse() {
		// The status is the unsigned byte at response offset 3, returned as-is so callers see the
		// device's code.
		return this.responseData[3] & 0x0ff;
	}
	
}
