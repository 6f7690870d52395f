/*
 * Sends an operation on a whole playlist, identified by an 8-byte id, with optional data in the
 * same 13-byte-header layout as the material operation command. The operation code is kept so that
 * handleResponse can interpret the reply.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

/**
 * 播放列表操作对象
 *
 */
public class PlaylistOperationObjectCommand extends Command {
	
	/**
	 * Read by handleResponse to decide whether the reply carries a playlist count.
	 */
	private int operation;
	
	public PlaylistOperationObjectCommand() {
		super(CMD_PLAYLIST_OPERATION_OBJECT);
		
		characteristic = 1;
	}
	
	public void setContent(long playlist, int operation, byte[] data) {
		this.operation = operation;
		this.content = new byte[13 + (data == null ? 0 : data.length)];
		
		Utils.setEightBytesData(this.content, playlist, 0);
		this.content[8] = (byte)(0x0ff & operation);
		Utils.setFourBytesData(this.content, data == null ? 0 : data.length, 9);
		if(data != null) {
			System.arraycopy(data, 0, this.content, 13, data.length);
		}
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		// Replies are accepted under either the request code or the response code.
		return cmdtype == CMD_PLAYLIST_OPERATION_OBJECT || cmdtype == CMD_PLAYLIST_OPERATION_OBJECT_RESPONSE;
	}
	
	@Override
	protected int handleResponse() {
		int statusCode = Utils.getTwoBytesData(responseData, 6);
		if(statusCode != 0) {
			// Any non-zero status at offset 6 collapses to -1, so the device's own code is lost.
			return -1;
		}
		
		// 如果是查询播放列表的数量
		if(operation == 0x30) {
			// For operation 0x30 the count is the second-to-last response byte, read unsigned, so
			// 0xFF gives 255. This relies on setContent having run first.
			return this.responseData[this.responseData.length - 2] & 0x0ff;
		}
		
		return 0;
	}

}
