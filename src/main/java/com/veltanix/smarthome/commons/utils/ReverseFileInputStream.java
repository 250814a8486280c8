package com.veltanix.smarthome.commons.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** This class provides a reverse reading FileInputStream. Useful if you have a big UTF-8 file you want to read the
 * lines in reverse order, beginning with the last line of the file. Each line is limited by an internal 1MB fixed
 * buffer.<br>
 * <br>
 * Example:<br>
 * <code>ReverseFileInputStream in = null;<br>
 * try {<br>
 * &nbsp;&nbsp; &nbsp;    in = new ReverseFileInputStream(inFile);<br>
 * &nbsp;&nbsp; &nbsp;    for (int c = in.read(); c > 0; c = in.read()) {<br>
 * &nbsp;&nbsp; &nbsp;    &nbsp;&nbsp; &nbsp;     // you can use a byte buffer as well<br>
 * &nbsp;&nbsp; &nbsp;    &nbsp;&nbsp; &nbsp;     System.out.println((char) c);<br>
 * &nbsp;&nbsp; &nbsp;    }<br>
 * } finally {<br>
 * &nbsp; &nbsp; &nbsp;    if (in != null) {<br>
 * &nbsp;&nbsp; &nbsp;    &nbsp;&nbsp; &nbsp;     in.close();<br>
 * &nbsp;&nbsp; &nbsp;    }<br>
 * }<br>
 * </code>
 */
public final class ReverseFileInputStream extends InputStream {

    /**
     * 1 MiB (1,048,576 bytes) limits a line and is also the size of each block read from the file.
     */
    private int maxLineBytes = 1024 * 1024;
    private int bufferSize;

    private RandomAccessFile in;

    private long currentFilePos;

    private byte[] currentLine;
    private int currentLineWritePos = 0;
    private int currentLineReadPos = 0;
    private boolean lineBuffered = false;

    private byte[] buffer = null;
    private int currentBufferPos;

    /**
     * currentFilePos always points at the last byte not yet loaded. An empty file makes the seek
     * position -1, which RandomAccessFile rejects with an IOException.
     */
    private ReverseFileInputStream(File file, byte unused) throws IOException {
        in = new RandomAccessFile(file, "r");
        try {
            currentFilePos = file.length() - 1;

            in.seek(currentFilePos);
            byte lastChar = in.readByte();
            // skip a trailing line break
            if (lastChar == '\n') {
                currentFilePos--;
            }

            bufferSize = maxLineBytes;
            currentLine = new byte[maxLineBytes];
            // Slot 0 always holds '\n'. Line bytes are stored from index 1 in reverse, so reading
            // downward gives each line in its original order followed by a newline. For example,
            // "ab\ncd\n" reads as "cd\nab\n".
            currentLine[0] = '\n';
            buffer = new byte[bufferSize];

            fillBuffer();
            fillLineBuffer();
        } catch (IOException | RuntimeException | Error e) {
            in.close();
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public ReverseFileInputStream(File file) throws IOException {
        this(file, (byte) 0);
    }

    @Override
    public final int read() throws IOException {
        // The stream ends only when the file, the block buffer and the current line are all used
        // up.
        if ((currentFilePos > 0 || currentBufferPos >= 0 || currentLineReadPos >= 0) == false) {
            // All data have been read
            return -1;
        }

        if (lineBuffered == false) {
            fillLineBuffer();
        }

        if (lineBuffered == true) {
            if (currentLineReadPos == 0) {
                lineBuffered = false;
            }
            // Masking with 0xFF keeps bytes of 0x80 and above positive, so they are never confused
            // with -1.
            return currentLine[currentLineReadPos--] & 0xFF;
        } else {
            return 0;
        }
    }

    private void fillBuffer() throws IOException {
        if (currentFilePos < 0) {
            return;
        }
        // The rest fits in one block, so reading starts at offset 0. currentBufferPos becomes the
        // index of the last unread byte, and -1 marks the file as fully loaded.
        if (currentFilePos < bufferSize) {
            in.seek(0);
            in.read(buffer);
            // note that this can "read" less than bufferSize characters!
            // this means that the upper part of the buffer contains
            // the content of the current buffer

            currentBufferPos = (int) currentFilePos;
            currentFilePos = -1;

        } else {
            // read the block that ends at currentFilePos
            in.seek(currentFilePos - bufferSize + 1);
            in.read(buffer);

            currentBufferPos = bufferSize - 1;
            currentFilePos = currentFilePos - bufferSize;
        }
    }

    private void fillLineBuffer() throws IOException {
        // Writing starts at 1 to keep slot 0 for the newline.
        currentLineWritePos = 1;

        while (true) {
            if (currentBufferPos < 0) {
                fillBuffer();
                if (currentBufferPos < 0) {
                    // end of file reached
                    currentLineReadPos = currentLineWritePos - 1;
                    lineBuffered = true;
                    return;
                }
            }

            byte b = buffer[currentBufferPos--];

            if (b == '\n') {
                currentLineReadPos = currentLineWritePos - 1;
                lineBuffered = true;
                return;
            } else if (b != '\r') {
                // Slot 0 is taken, so a line may hold at most 1,048,575 bytes.
                if (currentLineWritePos == maxLineBytes) {
                    throw new IOException("file has a line exceeding " + maxLineBytes
                        + " bytes; use constructor to pickup bigger line buffer");
                }
                currentLine[currentLineWritePos++] = b;
            }
        }
    }

}
