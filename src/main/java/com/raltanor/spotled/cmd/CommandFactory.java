/*
 * Builds command objects, one method per command type. Each call constructs a new instance with
 * the no-argument constructor and keeps no reference to it, so two calls never return the same
 * object. Any state a command picks up while executing stays with that one object.
 */
package com.raltanor.spotled.cmd;

/**
 * Holds no fields, so any instance can be shared or created on demand.
 */
public class CommandFactory {

    /**
     * The method name and the returned type differ: this builds a
     * QueryDeviceScreenInformationCommand.
     */
    public QueryDeviceScreenInformationCommand newQueryDeviceResolutionCommand() {
        return new QueryDeviceScreenInformationCommand();
    }

    public QueryDeviceSingleDataReceptionCapacityCommand newQueryDeviceSingleDataReceptionCapacityCommand() {
        return new QueryDeviceSingleDataReceptionCapacityCommand();
    }

    public QueryDeviceVersionCommand newQueryDeviceVersionCommand() {
        return new QueryDeviceVersionCommand();
    }

    public QueryRecipientStatusCommand newQueryRecipientStatusCommand() {
        return new QueryRecipientStatusCommand();
    }

    public QueryDeviceAnimationTextReceiveCapabilityCommand newQueryDeviceAnimationTextReceiveCapabilityCommand() {
        return new QueryDeviceAnimationTextReceiveCapabilityCommand();
    }

    /**
     * SetDataObjectCommand is the type CommandExecutor casts currentCmd to when a set-data-object
     * command ends with -1.
     */
    public SetDataObjectCommand newSetDataObjectCommand() {
        return new SetDataObjectCommand();
    }

    public QueryDeviceObjectCommand newQueryDeviceObjectCommand() {
        return new QueryDeviceObjectCommand();
    }

    public StartSendingNotificationCommand newStartSendingNotificationCommand() {
        return new StartSendingNotificationCommand();
    }

    public EndSendingNotificationCommand newEndSendingNotificationCommand() {
        return new EndSendingNotificationCommand();
    }

    public DisconnectCommand newDisconnectCommand() {
        return new DisconnectCommand();
    }

    public PlaylistOperationObjectCommand newPlaylistOperationObjectCommand() {
        return new PlaylistOperationObjectCommand();
    }

    public PlaylistMaterialOperationObjectCommand newPlaylistMaterialOperationObjectCommand() {
        return new PlaylistMaterialOperationObjectCommand();
    }

    public QueryPlaylistObjectCommand newQueryPlaylistObjectCommand() {
        return new QueryPlaylistObjectCommand();
    }

    public QueryMaterialObjectCommand newQueryMaterialObjectCommand() {
        return new QueryMaterialObjectCommand();
    }

    public DeviceControlObjectCommand newDeviceControlObjectCommand() {
        return new DeviceControlObjectCommand();
    }

    public QueryDeviceOTAWhetherReadyCommand newQueryDeviceOTAWhetherReadyCommand() {
        return new QueryDeviceOTAWhetherReadyCommand();
    }

    public QuerySendBytesNumberCommand newQuerySendBytesNumberCommand() {
        return new QuerySendBytesNumberCommand();
    }

    public SetOTADataSendCommand newSetOTADataSendCommand() {
        return new SetOTADataSendCommand();
    }

    public QueryDeviceOTAWhetherCompleteCommand newQueryDeviceOTAWhetherCompleteCommand() {
        return new QueryDeviceOTAWhetherCompleteCommand();
    }
}
