/*
 * Checks the LED protocol at the byte level. It covers how SetDataObjectCommand frames a nested
 * object, how Utils.checkSum folds a sum into one byte, and how a short query frame and its reply
 * are laid out and parsed. It also checks how LengthFieldBasedBytesDecoder reassembles
 * notifications from their length field. Each test builds its bytes by hand and reads the fields
 * back at fixed offsets, so a change to any field layout shows up here first.
 */
package com.raltanor.spotled.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltanor.spotled.bytesdecoder.LengthFieldBasedBytesDecoder;
import com.raltanor.spotled.cmd.object.BrightnessObject;
import com.raltanor.spotled.util.Utils;

import org.junit.Test;

import java.util.Arrays;

/** The LED protocol layer: frames the commands build, the checksum, the notification decoders. */
public class ProtocolTest {

    @Test
    public void objectCommandFrameCarriesLengthIdChecksumAndObject() {
        BrightnessObject brightness = new BrightnessObject();
        brightness.setContent(200);
        SetDataObjectCommand cmd = new SetDataObjectCommand();
        cmd.setContent(brightness);

        byte[] frame = cmd.getData();
        // 4 length + 2 id + 4 serial + 4 content + 1 checksum, then the 8-byte object frame
        assertEquals(15 + 8, frame.length);
        // The length field counts only the 15-byte head, not the object frame appended after it.
        assertEquals(15, Utils.getFourBytesData(frame, 0));
        assertEquals(0x8004, Utils.getTwoBytesData(frame, 4));
        // The content field at offset 10 holds the length of the nested object (8), not a value of
        // its own.
        assertEquals(8, Utils.getFourBytesData(frame, 10));
        byte[] head = Arrays.copyOf(frame, 15);
        // The checksum is computed over the head with its own slot set to zero, so zeroing byte 14
        // of a copy must give back the stored byte.
        head[14] = 0;
        assertEquals(Utils.checkSum(head), frame[14]);
        byte[] object = Arrays.copyOfRange(frame, 15, frame.length);
        assertEquals(8, Utils.getFourBytesData(object, 0));
        // Inside the object frame, a four-byte length is followed by a two-byte id (14) and then
        // the value, so 200 sits at offset 6.
        assertEquals(14, Utils.getTwoBytesData(object, 4));
        assertEquals((byte) 200, object[6]);
    }

    @Test
    public void checksumIsTheSumOrItsTwosComplementPastOneByte() {
        // 1 + 2 + 3 = 6 still fits in one byte, so the sum is returned as it is.
        assertEquals((byte) 0x06, Utils.checkSum(new byte[]{1, 2, 3}));
        // 0xff + 0x02 = 0x101: the low byte 0x01 negated
        assertEquals((byte) 0xff, Utils.checkSum(new byte[]{(byte) 0xff, 2}));
    }

    @Test
    public void shortCommandFrameIsLengthIdContent() {
        byte[] frame = new QueryDeviceScreenInformationCommand().getData();
        // The one-byte length counts itself, so this frame is length, id and two content bytes.
        assertEquals(4, frame.length);
        assertEquals(4, frame[0]);
        assertEquals(18, frame[1]);
    }

    @Test
    public void screenReplyIsParsedWithAndWithoutTheLitState() {
        // Reading the assertions against this array: the result is taken from the bytes up to
        // index 5, x = 64 from index 6, y = 16 from index 8, colour type 0x80 from 9, frames 30
        // from 10, brightness 100 from 11 and the lit state 1 from 13.
        byte[] reply = {14, 19, 0, 0, 0, 0, 64, 0, 16, (byte) 0x80, 30, 100, 0, 1};
        QueryDeviceScreenInformationCommand cmd = new QueryDeviceScreenInformationCommand();
        cmd.setResponse(reply);
        assertEquals(0, cmd.getResult());
        assertEquals(64, cmd.getX());
        assertEquals(16, cmd.getY());
        assertEquals(0x80, cmd.getColorType());
        assertEquals(30, cmd.getMaxNumberOfFrames());
        assertEquals(100, cmd.getBrightness());
        assertEquals(1, cmd.getLightUp());

        QueryDeviceScreenInformationCommand shorter = new QueryDeviceScreenInformationCommand();
        // A 13-byte reply lacks the last byte, so the lit state is reported as -1 instead of being
        // read.
        shorter.setResponse(Arrays.copyOf(reply, 13));
        assertEquals(-1, shorter.getLightUp());

        QueryDeviceScreenInformationCommand refused = new QueryDeviceScreenInformationCommand();
        // The shared array is changed only after the first two commands have parsed it; a nonzero
        // byte at index 4 makes the result -1.
        reply[4] = 1;
        refused.setResponse(reply);
        assertEquals(-1, refused.getResult());
    }

    @Test
    public void decoderJoinsSplitNotificationsAndSplitsJoinedOnes() {
        // The length field starts at offset 0 and is one byte wide, and its value counts the whole
        // frame, length byte included: first is 5 bytes long and says 5.
        LengthFieldBasedBytesDecoder decoder = new LengthFieldBasedBytesDecoder(256, 0, 1);
        byte[] first = {5, 4, 0, 0, 0};
        byte[] second = {6, 2, 0, 1, 0, 0};

        // Only two of first's five bytes arrive, so no frame is complete yet.
        decoder.write(Arrays.copyOf(first, 2));
        assertNull(decoder.getAvailableBytes());
        // One write carries the last three bytes of first and all of second, so a single write
        // must yield two frames in order.
        byte[] joined = new byte[3 + second.length];
        System.arraycopy(first, 2, joined, 0, 3);
        System.arraycopy(second, 0, joined, 3, second.length);
        decoder.write(joined);
        assertArrayEquals(first, decoder.getAvailableBytes());
        assertArrayEquals(second, decoder.getAvailableBytes());
        // Once both frames are taken, the buffer is empty again.
        assertNull(decoder.getAvailableBytes());

        // object replies carry a four-byte length
        LengthFieldBasedBytesDecoder objects = new LengthFieldBasedBytesDecoder(1024, 0, 4);
        // The four-byte length 8 also counts the length field itself and the rest of the frame.
        byte[] reply = {0, 0, 0, 8, (byte) 0x80, 0x0D, 0, 0};
        // Five bytes complete the length field but not the frame, so nothing is returned until the
        // last three arrive.
        objects.write(Arrays.copyOf(reply, 5));
        assertNull(objects.getAvailableBytes());
        objects.write(Arrays.copyOfRange(reply, 5, 8));
        assertArrayEquals(reply, objects.getAvailableBytes());
    }
}
