/*
 * Builds the end-of-transfer notice. setContent packs the 8-byte content, and handleResponse
 * returns -1 when the status byte at CONTENT_POS is non-zero and 0 otherwise.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 通知发送结束
public class EndSendingNotificationCommand extends Command {
    
    public EndSendingNotificationCommand() {
    	super(CMD_END_SENDING_NOTIFICATION);
    	
    	content = new byte[8];
    }

    // 设置命令内容
    public void setContent(int checkType, int checkCode, int serial) {
    	
    	// The layout is check type at bytes 0–1, check code at 2–3 and serial at 4–7, which fills
    	// the 8 bytes allocated in the constructor exactly.
    	Utils.setTwoBytesData(this.content, checkType, 0);
    	Utils.setTwoBytesData(this.content, checkCode, 2);
    	Utils.setFourBytesData(this.content, serial, 4);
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
		return 0;
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_END_SENDING_NOTIFICATION_RESPONSE;
	}
    
}
