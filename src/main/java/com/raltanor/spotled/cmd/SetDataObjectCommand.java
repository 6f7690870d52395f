/*
 * Sends an object's data: content carries the four-byte length, and followContent carries a copy
 * of the object's bytes.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

public class SetDataObjectCommand extends Command {
	
	private int objectId;
	
	public SetDataObjectCommand() {
		super(CMD_SET_DATA_OBJECT);
		
		characteristic = 1;
		
		content = new byte[4];
	}
	
	public void setContent(com.raltanor.spotled.cmd.object.Object object) {
		objectId = object.getId();
		
		byte[] data = object.getData();

		// The copy detaches the bytes from later changes to the object's array. The length written
		// into content below always matches it, for example 0 for empty data.
		this.followContent = new byte[data.length];
		System.arraycopy(data, 0, this.followContent, 0, data.length);
		
		// 数据长度
		Utils.setFourBytesData(this.content, this.followContent.length, 0);

	}
	
	public int getObjectId() {
		return objectId;
	}
	
}
