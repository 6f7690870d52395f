/*
 * Queries how many bytes the device accepts in a single transfer. A successful reply stores the
 * count for getReceiveBytes.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 查询设备单次数据接收容量命令
public class QueryDeviceSingleDataReceptionCapacityCommand extends Command {
	
	// 可接收的字节数
	private int receiveBytes;
	
	public QueryDeviceSingleDataReceptionCapacityCommand() {
		super(CMD_QUERY_DEVICE_SINGLE_DATA_RECEPTION_CAPACITY);
		
		content = new byte[0];
	}
	
	@Override
	public byte[] getData() {
		return getCommandData();
	}
	
	public int getReceiveBytes() {
		return this.receiveBytes;
	}
	
	@Override
	protected int handleResponse() {
		if(this.responseData[CONTENT_POS] != 0) {
			return -1;
		}
		
		// The count is four bytes at offsets 5–8, right after the status byte. On failure
		// receiveBytes keeps its earlier value, 0 before any successful reply.
		this.receiveBytes = Utils.getFourBytesData(this.responseData, CONTENT_POS + 1);
		return 0;
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_QUERY_DEVICE_SINGLE_DATA_RECEPTION_CAPACITY_RESPONSE;
	}
	
}
