/*
 * Wraps an encoded image that BitmapFactory can decode in a binary record: a 14-byte general
 * header, a 32-byte face information header, then the unchanged image bytes. The image is decoded
 * only to read its width and height. Multi-byte fields are big-endian, the ByteBuffer default.
 */
package com.jalvarel.rdservice.ui.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

class ImageTools
{
    private static int isoHeaderMagicNumber = 0x46414300;

    public ImageTools() {

    }

    public byte[] convertToISOImage(byte[] rawImage) {
        // Sized to exactly 46 header bytes plus the image, for example 1046 for a 1000-byte image;
        // the two puts below fill it completely.
        ByteBuffer buf = newByteBuffer(rawImage.length + 46);
        Bitmap bm;
        // Any failure inside, including an undecodable image, surfaces as IllegalStateException; a
        // null array fails earlier, above the try, with a NullPointerException.
        try {
            bm = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, null);

            if (bm == null) {
                throw new IllegalStateException("Invalid image ");
            }

            int width = bm.getWidth();
            int height = bm.getHeight();

            buf.put((createISOHeader(rawImage.length)));
            // The format string is parsed with Byte.parseByte, so "0000" puts 0 in the format
            // byte.
            byte[] faceImage = processFaceImage(rawImage, height, width, "0000");
            buf.put(faceImage);
        } catch (Exception ex) {
            throw new IllegalStateException("Invalid image ", ex);
        }

        return buf.array();
    }

    // Builds the 32-byte facial information block header followed by the raw image data.
    private byte[] processFaceImage(byte[] rawImage, int height, int width, String imageFormat) {
        int facialInfoSizeMainHeader = 32;
        // The block size field counts this header plus the image, for example 1032 for a 1000-byte
        // image.
        int faceInformationBlockSize = facialInfoSizeMainHeader + rawImage.length;
        ByteBuffer buf = newByteBuffer(faceInformationBlockSize);
        buf.put(newByteBuffer(4).putInt(faceInformationBlockSize).array());
        buf.put(newByteBuffer(2).putShort((short) 0).array());
        buf.put(newByteBuffer(1).put(Byte.parseByte("00")).array());
        buf.put(newByteBuffer(1).put(Byte.parseByte("00")).array());
        buf.put(newByteBuffer(1).put(Byte.parseByte("00")).array());
        // Three-byte fields are a short written into a 3-byte buffer; array() returns all three
        // bytes, so the field is three zero bytes.
        buf.put(newByteBuffer(3).putShort((short) 0).array());
        buf.put(newByteBuffer(2).putShort((short) 0).array());
        buf.put(newByteBuffer(3).putShort((short) 0).array());
        buf.put(newByteBuffer(3).putShort((short) 0).array());
        buf.put(newByteBuffer(1).put(Byte.parseByte("01")).array());
        buf.put(newByteBuffer(1).put(Byte.parseByte(imageFormat)).array());
        // Width and height are each stored as a 16-bit short.
        buf.put(newByteBuffer(2).putShort((short) width).array());
        buf.put(newByteBuffer(2).putShort((short) height).array());
        buf.put(newByteBuffer(1).put(Byte.parseByte("01")).array());
        buf.put(newByteBuffer(1).put(Byte.parseByte("06")).array());
        buf.put(newByteBuffer(2).putShort((short) 0).array());
        buf.put(newByteBuffer(2).putShort((short) 0).array());
        buf.put(rawImage);
        return buf.array();
    }


    private ByteBuffer newByteBuffer(int length) {
        return ByteBuffer.allocate(length);
    }

    // Builds the 14-byte general header; the recorded length covers both headers plus the image.
    private byte[] createISOHeader(int faceInformationBlockSize) {
        int headerSize = 14 + 32;
        ByteBuffer buf = newByteBuffer(14);
        buf.put(newByteBuffer(4).putInt(isoHeaderMagicNumber).array());
        buf.put(newByteBuffer(4).putInt(0x30313000).array());
        buf.put(newByteBuffer(4).putInt(faceInformationBlockSize + headerSize).array());
        buf.put(newByteBuffer(2).putShort((short) 1).array());
        return buf.array();
    }
}
