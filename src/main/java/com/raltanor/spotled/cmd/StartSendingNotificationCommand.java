/*
 * Builds the start-of-transfer notice, which carries a serial number, check type and check code.
 * On success, handleResponse returns a two-byte value from the reply.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

/**
 * 通知发送开始
 */
public class StartSendingNotificationCommand extends Command {
    
    public StartSendingNotificationCommand() {
    	super(CMD_START_SENDING_NOTIFICATION);
    	
    	content = new byte[8];
    }

    // 设置命令内容
    public void setContent(int checkType, int checkCode) {
    	// The serial comes from getSerialNumber as a byte and is written into two bytes at offsets
    	// 0–1.
    	byte serialNumber = getSerialNumber();

    	Utils.setTwoBytesData(this.content, serialNumber,0);

    	// Check type fills bytes 2–3 and the check code takes four bytes at 4–7, while the end
    	// notice stores its check code in two bytes.
    	Utils.setTwoBytesData(this.content, checkType, 2);
    	Utils.setFourBytesData(this.content, checkCode, 4);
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
		
		// After a zero status, the result is the two-byte value at response offset 2, not a fixed
		// 0.
		return Utils.getTwoBytesData(this.responseData, 2);
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_START_SENDING_NOTIFICATION_RESPONSE;
	}
    
}
