package melmelio.mobilephotoresizer.photocompressor.formatconverter.Subclass;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes a bitmap as GIF or BMP, the two formats that Bitmap.compress can't write. Both work a
 * row at a time, so a large photo needs no copy of itself beyond one byte a pixel.
 */
public class BitmapEncoder {

    /** An uncompressed 24-bit BMP: rows bottom-up, each padded to a multiple of 4 bytes. */
    public static void writeBmp(Bitmap bitmap, OutputStream out) throws IOException {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int rowSize = (width * 3 + 3) & ~3;
        out.write(new byte[] {'B', 'M'});
        int[] header = {54 + rowSize * height, 0, 54, 40, width, height, 1 | 24 << 16, 0, rowSize * height, 2835, 2835, 0, 0};
        for (int value : header)
            out.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        int[] pixels = new int[width];
        byte[] row = new byte[rowSize];
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                row[x * 3] = (byte) pixels[x];
                row[x * 3 + 1] = (byte) (pixels[x] >> 8);
                row[x * 3 + 2] = (byte) (pixels[x] >> 16);
            }
            out.write(row);
        }
        out.flush();
    }

    /**
     * A still GIF89a. Each pixel takes the nearest colour of a fixed 6 x 7 x 6 palette (red, green,
     * blue levels), and the indices are LZW-compressed with codes of 9 to 12 bits.
     */
    public static void writeGif(Bitmap bitmap, OutputStream out) throws IOException {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        out.write("GIF89a".getBytes("US-ASCII"));
        // Logical screen: its size, then a global table of 256 colours.
        out.write(new byte[] {(byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8), (byte) 0xF7, 0, 0});
        for (int i = 0; i < 256; i++) {
            int index = Math.min(i, 251);
            out.write(new byte[] {(byte) (index / 42 * 255 / 5), (byte) (index / 6 % 7 * 255 / 6), (byte) (index % 6 * 255 / 5)});
        }
        out.write(new byte[] {0x2C, 0, 0, 0, 0, (byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8), 0, 8});

        Lzw lzw = new Lzw(out);
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int pixel : pixels) {
                int red = ((pixel >> 16 & 0xFF) * 5 + 127) / 255;
                int green = ((pixel >> 8 & 0xFF) * 6 + 127) / 255;
                int blue = ((pixel & 0xFF) * 5 + 127) / 255;
                lzw.add(red * 42 + green * 6 + blue);
            }
        }
        lzw.finish();
        out.write(0x3B);
        out.flush();
    }

    /** GIF's LZW for 8-bit indices, packed least significant bit first into blocks of 255 bytes. */
    private static class Lzw {
        private static final int CLEAR = 256, END = 257;
        private final OutputStream out;
        private final ByteArrayOutputStream block = new ByteArrayOutputStream();
        private final HashMap<Integer, Integer> codes = new HashMap<>();
        private int prefix = -1, next = END + 1, size = 9, bits, bitCount;

        Lzw(OutputStream out) throws IOException {
            this.out = out;
            write(CLEAR);
        }

        void add(int index) throws IOException {
            if (prefix < 0) {
                prefix = index;
                return;
            }
            Integer code = codes.get(prefix << 8 | index);
            if (code != null) {
                prefix = code;
                return;
            }
            write(prefix);
            if (next < 4096) {
                codes.put(prefix << 8 | index, next++);
            } else {
                write(CLEAR);
                codes.clear();
                next = END + 1;
                size = 9;
            }
            prefix = index;
        }

        void finish() throws IOException {
            if (prefix >= 0)
                write(prefix);
            write(END);
            if (bitCount > 0)
                block.write(bits);
            flushBlock();
            out.write(0);
        }

        /** Writes the code in the current size, then widens the codes once the next one needs it. */
        private void write(int code) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                block.write(bits);
                bits >>>= 8;
                bitCount -= 8;
                if (block.size() == 255)
                    flushBlock();
            }
            if (code != CLEAR && next > (1 << size) - 1 && size < 12)
                size++;
        }

        private void flushBlock() throws IOException {
            if (block.size() == 0)
                return;
            out.write(block.size());
            block.writeTo(out);
            block.reset();
        }
    }
}
