/*
 * Reads a WAV header from a byte array and mixes its 16-bit little-endian samples into a caller's
 * buffer. The constructor reads the header fields in fixed order with read32 and read16. These
 * share fileDataIndex with readSomeData, so sample reading starts right after the data chunk's
 * size field, and each call continues where the last one stopped. clone gives a new reader at the
 * start, with volume 100 and looping off.
 */
package veltenor;

public class VBWavFile {
	private byte[] fileData;
	private int fileDataIndex, volume;
	private long chunkId, chunkSize, format;
	
	private long subchunk1Id, subchunk1Size;
	private int audioFormat, numChannels;
	private long sampleRate, byteRate;
	private int blockAlign, bitsPerSample;
	
	private long subchunk2Id, subchunk2Size;
	
    private int subchunk2Offset, sampleDataIndex;
    private long subchunk2End;
    private boolean loop;
    private int sample, sampleIndex, read16res;
    	
	public VBWavFile(byte[] data){
		this.fileData = data;
		fileDataIndex = 0;
		this.volume = 100;
		
		try{
			this.chunkId = read32();
			this.chunkSize = read32();
			this.format = read32();
	
			this.subchunk1Id = read32();
			this.subchunk1Size = read32();
			this.audioFormat = read16();
			this.numChannels = read16();
			this.sampleRate = read32();
			this.byteRate = read32();
			this.blockAlign = read16();
			this.bitsPerSample = read16();
	
			this.subchunk2Id = read32();
			this.subchunk2Size = read32();
	
	        this.subchunk2Offset = fileDataIndex;
	        sampleDataIndex = 0;
	        // Sample reading checks for this end by exact equality with fileDataIndex.
	        this.subchunk2End = this.subchunk2Offset + this.subchunk2Size;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Little-endian: bytes 01 00 00 00 give 1. The result is unsigned, up to 4294967295.
	 */
	private long read32() throws Exception{
		long res = 0;
		res += this.fileData[this.fileDataIndex + 3] & 0xFF;
		res = res << 8;
		res += this.fileData[this.fileDataIndex + 2] & 0xFF;
		res = res << 8;
		res += this.fileData[this.fileDataIndex + 1] & 0xFF;
		res = res << 8;
		res += this.fileData[this.fileDataIndex + 0] & 0xFF;
		this.fileDataIndex += 4;
		return res;
	}
	private int read16() throws Exception{
		this.read16res = 0;
		this.read16res += this.fileData[this.fileDataIndex+1] & 0xFF;
		this.read16res = this.read16res << 8;
		this.read16res += this.fileData[this.fileDataIndex + 0] & 0xFF;
		this.fileDataIndex += 2;
		return read16res;
	}
	
	/**
	 * Turns a four-byte id back into text in file byte order, for printHeaderDetails.
	 */
	private String longToString4(long l){
    	byte[] arr = new byte[4];
    	arr[0] = (byte)(l & 255);
    	l = l >> 8;
    	arr[1] = (byte)(l & 255);
    	l = l >> 8;
    	arr[2] = (byte)(l & 255);
    	l = l >> 8;
    	arr[3] = (byte)(l & 255);
    	
    	try{
    		return new String(arr, "UTF-8");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    private void printHeaderDetails(){
    	System.out.println(this.longToString4(this.chunkId));
    	System.out.println(this.longToString4(this.format));
    	System.out.println(this.longToString4(this.subchunk1Id));
    	System.out.println("sampleRate = " + this.sampleRate);
    	System.out.println("subChunk1Size = " + this.subchunk1Size);
    	System.out.println("subChunk2Size = " + this.subchunk2Size);
    }
    public boolean readSomeData(int[] samples){
    	try{
			for(this.sampleIndex=0; this.sampleIndex<samples.length; this.sampleIndex++){
				// read16 gives 0 to 65535, and the two shifts sign-extend it, so 0xFFFF becomes
				// -1. The sample is then scaled by volume as a percent, added to the buffer's
				// value and clamped. For example, 1000 at volume 50 adds 500, and 30000 plus 5000
				// becomes 32767.
				this.sample = this.read16();
				this.sample = this.sample << 16;
				this.sample = this.sample >> 16;
				this.sample *= this.volume;
				this.sample /= 100;
				this.sample += samples[this.sampleIndex];
				if(this.sample < -32767) this.sample = -32767;
				if(this.sample > 32767) this.sample = 32767;
				samples[this.sampleIndex] = this.sample;
		    	
		    	// Returns true when the data ends and looping is off, or when reading failed,
		    	// as for data shorter than its header says; with looping on, reading rewinds
		    	// to the data start. A false result means more data remains.
		    	if(this.fileDataIndex == this.subchunk2End){
		    		if(this.loop){
		    			this.fileDataIndex = this.subchunk2Offset;
		    		}else{
		    			return true;
		    		}
		    	}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    		return true;
    	}
    	return false;
    }
    @Override
    public VBWavFile clone(){
    	return new VBWavFile(this.fileData);
    }
    public void setLoop(boolean loop){
    	this.loop = loop;
    }
    public void setVolume(int volume){
    	this.volume = volume;
    }
}
