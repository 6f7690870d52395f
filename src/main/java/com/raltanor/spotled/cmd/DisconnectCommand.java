/*
 * Builds a disconnect frame with empty content through getCommandData.
 */
package com.raltanor.spotled.cmd;

// 断开连接命令
public class DisconnectCommand extends Command{
	
	public DisconnectCommand() {
		super(CMD_DISCONNECT);
		
		content = new byte[0];
	}

	@Override
	public byte[] getData() {
		return getCommandData();
	}

}
