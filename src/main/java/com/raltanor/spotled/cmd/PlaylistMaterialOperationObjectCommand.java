/*
 * Sends an operation on one material slot of a playlist, with optional attached data. The reply is
 * accepted under either the request or the response code, and its two-byte status is passed back
 * to the caller.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 播放列表物料操作对象
public class PlaylistMaterialOperationObjectCommand extends Command {
	
	public PlaylistMaterialOperationObjectCommand() {
		super(CMD_PLAYLIST_MATERIAL_OPERATION_OBJECT);
		
		characteristic = 1;
	}
	
	public void setContent(byte[] playlist, int index, byte[] data) {
		
		// The content is a 13-byte header followed by the data: 8 playlist bytes, one index byte
		// and a four-byte data length. For example, 100 bytes of data give 113 bytes, and null
		// data gives 13 bytes with length 0.
		this.content = new byte[13 + (data == null ? 0 : data.length)];
		
		// The playlist bytes fill offsets 0–7. Any bytes copied past offset 7 are overwritten by
		// the index and length written next.
		System.arraycopy(playlist, 0, this.content, 0, playlist.length);
		// Only the low 8 bits of index are kept, so an index of 256 is sent as 0.
		this.content[8] = (byte)(0x0ff & index);
		Utils.setFourBytesData(this.content, data == null ? 0 : data.length, 9);
		if(data != null) {
			System.arraycopy(data, 0, this.content, 13, data.length);
		}
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_PLAYLIST_MATERIAL_OPERATION_OBJECT 
				|| cmdtype == CMD_PLAYLIST_MATERIAL_OPERATION_OBJECT_RESPONSE;
	}
	
	@Override
	protected int handleResponse() {
		// The status is two bytes at response offset 6, and a non-zero code is returned unchanged
		// rather than mapped to -1.
		int statusCode = Utils.getTwoBytesData(responseData, 6);
		if(statusCode != 0) {
			return statusCode;
		}
		return 0;
	}

}
