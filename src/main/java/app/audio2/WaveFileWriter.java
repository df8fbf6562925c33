/*
 * Turns 16-bit PCM sample blocks into a little-endian WAV file. The header written by onStart
 * carries numBytes from onFrame as a provisional size. onData counts the bytes it actually writes
 * in dataSize, and onStop reopens the file by path to overwrite the size fields at offsets 4 and
 * 40 with the real totals. onFrame must run first, since every other step uses the stream it
 * opens.
 */
package app.audio2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes PCM audio as a WAV file. onFrame opens it (or throws when it cannot), onStart writes the
 * 44-byte header, onData appends samples, and onStop patches both size fields.
 */
public class WaveFileWriter implements AudioFrameListener {

	public short format;
	
	public short numChannels;

	public int sampleRate;
	
	public short bitsPerSample;
	
	/**
	 * Expected data length, used only in the initial header and toString; the final sizes come
	 * from dataSize.
	 */
	public int numBytes;
    
	public String filePath = null;

    /**
     * Bytes of sample data written so far; onStop puts it into the header.
     */
    public int dataSize = 0;
	
    public byte[] buffer = null; 
	
	public FileOutputStream outputStream = null;

	public RandomAccessFile randomAccessFile = null;
	
	/**
	 * Makes onStop close and patch the file only once.
	 */
	public boolean closed = false;

    // Write a string
    public static void writeString(OutputStream OS, String str) throws IOException {
        // Each char is cast to byte, keeping only its low 8 bits, which suits the ASCII chunk
        // tags.
        for (char c : str.toCharArray()) {
        	OS.write((byte)c);
        }
    }

    // Write a 4 bytes based integer value
    public static void writeInt(OutputStream OS, int intVal) throws IOException {
    	// Low byte first; OutputStream.write keeps the low 8 bits of its argument, so 44100
    	// (0x0000AC44) becomes 0x44, 0xAC, 0x00, 0x00.
    	OS.write(intVal >> 0 * 8);
    	OS.write(intVal >> 1 * 8);
    	OS.write(intVal >> 2 * 8);
    	OS.write(intVal >> 3 * 8);
    }

    // Write a 2 bytes based integer value
    public static void writeShort(OutputStream OS, short shortVal) throws IOException {
    	// Same little-endian order over two bytes: 16 becomes 0x10, 0x00.
    	OS.write(shortVal >> 0 * 8);
    	OS.write(shortVal >> 1 * 8);    	
    }
	
    @Override
    public void onStart() {
        try {
            // Write header
            writeString(outputStream, "RIFF");
            // 36 counts the header bytes after this field up to the data; with the 8 bytes before
            // it, the header is 44 bytes.
            writeInt(outputStream, 36 + numBytes);
            writeString(outputStream, "WAVE");
            writeString(outputStream, "fmt ");
            writeInt(outputStream, 16); // subchunksize
            writeShort(outputStream, format); 
            writeShort(outputStream, numChannels); 
            writeInt(outputStream, sampleRate);
            // Byte rate; for 1 channel at 8000 Hz with 16 bits: 1 × 8000 × 16 / 8 = 16000.
            writeInt(outputStream, numChannels * sampleRate * bitsPerSample / 8);
            // Bytes per sample frame: 1 × 16 / 8 = 2.
            writeShort(outputStream, (short)(numChannels * bitsPerSample / 8));
            writeShort(outputStream, bitsPerSample);
            writeString(outputStream, "data");
            writeInt(outputStream, numBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onFrame(short format, short numChannels, int sampleRate, 
						short bitsPerSample, int numBytes, int inBufSize, String filePath) {
        /* Wave header values */
		this.format = format;
		this.sampleRate = sampleRate;
		this.numChannels = numChannels;
		this.bitsPerSample = bitsPerSample;
		this.numBytes = numBytes;
	    this.buffer = new byte[inBufSize];
	    this.filePath = filePath; 
		try {
			this.outputStream = new FileOutputStream(new File(this.filePath));
		} catch (FileNotFoundException e) {
			// A file that cannot be opened fails setup right away, so no later step runs on a null
			// stream.
			throw new IllegalStateException(e);
		}
	}
	
	public final void onError() {
	}

	@Override
	public void onStop() {
        try {
            if (!closed) {
                closed = true;
                // Closed before reopening so that every appended byte is in the file when the
                // sizes are patched.
                outputStream.close();

                randomAccessFile = new RandomAccessFile(this.filePath, "rw");

                randomAccessFile.seek(4); // Write size to RIFF header
                // RandomAccessFile.writeInt writes big-endian, so reverseBytes gives the
                // little-endian order the header uses.
                randomAccessFile.writeInt(Integer.reverseBytes(36 + dataSize));

                randomAccessFile.seek(40); // Write size to Subchunk2Size field
                randomAccessFile.writeInt(Integer.reverseBytes(dataSize));
                randomAccessFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onData(short[] shortData, int numBytes) {
        try {
        	this.buffer = toBytes(this.buffer, shortData, false, numBytes);
        	// The parameter counts samples, not bytes: 160 samples give 320 bytes. buffer, sized
        	// by inBufSize in onFrame, must hold at least this many.
        	int size = numBytes * 2;
			this.outputStream.write(this.buffer, 0, size);
			this.dataSize += size;
		} catch (Exception e) {
			e.printStackTrace();
			this.onError();
		}
	}

    // Convert shorts to bytes based on endianness
    public byte[] toBytes(byte[] buffer, short[] values, boolean bigEndian, int count)
    {
        // Sample i goes to bytes 2i and 2i+1; little-endian stores 0x1234 as 0x34, 0x12. The given
        // buffer is filled in place and returned.
        for (int j, i = 0; i < count; i++)
        {
            short s = values[i];

            j = (i << 1);

            if (bigEndian)
            {
            	buffer[j + 0] = (byte)((s >>> 8) & 0xFF);
            	buffer[j + 1] = (byte)(s & 0xFF);
            }
            else
            {
            	buffer[j + 0] = (byte)(s & 0xFF);
            	buffer[j + 1] = (byte)((s >>> 8) & 0xFF);
            }
        }
        return buffer;
    } 
	
    @Override
	public String toString() {
		return String.format("WaveHeader format=%d numChannels=%d sampleRate=%d bitsPerSample=%d numBytes=%d", 
				format, numChannels, sampleRate, bitsPerSample, numBytes);
	}

}
