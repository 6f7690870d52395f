/*
 * Asks the device how many animation frames and characters it can receive and, when the reply is
 * long enough, its storage size. handleResponse fills the fields read by the getters, so those
 * getters only mean something after a reply has been handled; until then they return 0.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 查询设备动画文本接收能力命令
public class QueryDeviceAnimationTextReceiveCapabilityCommand extends Command {
	
	// 动画帧数量
	private int numberOfAnimationFrames;
	// 字符数量
	private int numberOfCharacters;
		
	// 存储空间大小（字节）
	private int storageSize;
	
	public QueryDeviceAnimationTextReceiveCapabilityCommand() {
		super(CMD_QUERY_DEVICE_ANIMATION_TEXT_RECEIVE_CAPABILITY);
		
		content = new byte[0];
	}
	
	public int getNumberOfAnimationFrames() {
		return numberOfAnimationFrames;
	}
	
	public int getNumberOfCharacters() {
		return numberOfCharacters;
	}
	
	public int getStorageSize() {
		return storageSize;
	}

	@Override
	public byte[] getData() {
		return getCommandData();
	}

	@Override
	protected int handleResponse() {
		// A non-zero status byte aborts the parse, so the fields keep their earlier values.
		if(this.responseData[CONTENT_POS] != 0) {
			return -1;
		}
		
		// The frame count comes from bytes 5–6 and the character count from bytes 7–8.
		this.numberOfAnimationFrames = Utils.getTwoBytesData(this.responseData, CONTENT_POS + 1);
		this.numberOfCharacters = Utils.getTwoBytesData(this.responseData, CONTENT_POS + 3);
		
		// storageSize is read from byte 9 only when the response is longer than 11 bytes. A
		// shorter reply leaves it at 0.
		if(this.responseData.length > 7 + CONTENT_POS) {
			this.storageSize = Utils.getFourBytesData(this.responseData, CONTENT_POS + 5);
		}
		return 0;
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_QUERY_DEVICE_ANIMATION_TEXT_RECEIVE_CAPABILITY_RESPONSE;
	}
}
