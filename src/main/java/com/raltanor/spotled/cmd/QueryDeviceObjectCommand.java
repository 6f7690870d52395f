/*
 * Queries one object on the device by its two-byte id and hands the whole reply to that object to
 * parse.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

public class QueryDeviceObjectCommand extends Command{
	
	private com.raltanor.spotled.cmd.object.Object object;
	
	public QueryDeviceObjectCommand() {
		super(CMD_QUERY_DEVICE_OBJECT);
		
		characteristic = 1;
		
		content = new byte[2];
	}
	
	public void setContent(com.raltanor.spotled.cmd.object.Object object) {
		this.object = object;
		Utils.setTwoBytesData(this.content, object.getId(), 0);
	}

	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_QUERY_DEVICE_OBJECT_RESPONSE;
	}
	
	@Override
	protected int handleResponse() {
		// The object stored by setContent parses the raw response. If setContent was never called,
		// object is null here and the call throws NullPointerException.
		this.object.handleData(this.responseData);
		return 0;
	}

}
