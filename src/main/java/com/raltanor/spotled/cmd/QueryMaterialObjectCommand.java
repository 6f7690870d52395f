/*
 * Queries one material of a playlist, addressed by an 8-byte playlist id and a one-byte index. It
 * returns the reply's two-byte status unchanged.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 查询物料对象
public class QueryMaterialObjectCommand extends Command {
	
	public QueryMaterialObjectCommand() {
		super(CMD_QUERY_MATERIAL_OBJECT);
		
		characteristic = 1;
		content = new byte[9];
	}
	
	public void setContent(long playlist, int index) {
		// The content is the playlist id at bytes 0–7 and the index at byte 8. Only the low 8 bits
		// of index are kept.
		Utils.setEightBytesData(this.content, playlist, 0);
		this.content[8] = (byte)(0x0ff & index);
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_QUERY_MATERIAL_OBJECT_RESPONSE;
	}
	
	@Override
	protected int handleResponse() {
		int statusCode = Utils.getTwoBytesData(responseData, 6);
		if(statusCode != 0) {
			return statusCode;
		}
		
		return 0;
	}

}
