/*
 * Asks the receiving device for its status. A non-zero status byte at CONTENT_POS yields -1.
 */
package com.raltanor.spotled.cmd;

/**
 * 查询接收方状态命令 -- 查询设备接收设备数据命令
 *
 */
public class QueryRecipientStatusCommand extends Command {
	
	public QueryRecipientStatusCommand() {
		super(CMD_QUERY_RECIPIENT_STATUS);
		
		// Six content bytes are allocated, and nothing in this class fills them, so they are sent
		// as zeros.
		content = new byte[6];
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
		return cmdtype == CMD_QUERY_RECIPIENT_STATUS_RESPONSE;
	}
	
}
