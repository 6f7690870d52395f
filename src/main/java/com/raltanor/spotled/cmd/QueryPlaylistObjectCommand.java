/*
 * Queries a playlist object by 8-byte id and one-byte query type. The type is remembered so that
 * handleResponse can decide which reply fields to read.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 查询播放列表对象
public class QueryPlaylistObjectCommand extends Command {
	
	private int type;
	
	/**
	 * Stays -1 unless a type 0x02 query gets a reply with zero status.
	 */
	private int version = -1;
	
	public QueryPlaylistObjectCommand() {
		super(CMD_QUERY_PLAYLIST_OBJECT);
		
		characteristic = 1;
		content = new byte[9];
	}
	
	public void setContent(long playlist, int type) {
		this.type = type;
		Utils.setEightBytesData(this.content, playlist, 0);
		this.content[8] = (byte)(0x0ff & type);
	}
	
	public int getVersion() {
		return version;
	}
	
	@Override
	protected boolean isAvailableResponse(int cmdtype) {
		return cmdtype == CMD_QUERY_PLAYLIST_OBJECT_RESPONSE;
	}
	
	@Override
	protected int handleResponse() {
		int statusCode = Utils.getTwoBytesData(responseData, 6);
		if(statusCode != 0) {
			return statusCode;
		}
		
		// Only type 0x02 has a parsed payload: a four-byte version at response offset 12. Every
		// other type just returns 0 on success.
		switch (type) {
		case 0x02:
			version = Utils.getFourBytesData(responseData, 12);
			break;
		default:
			break;
		}
		
		return 0;
	}

}
