package org.evvotor.util;

/**
 * A command message with its type and contents
 */
public final class CommandMessage {

    /**
     * Label for the command being processed
     */
    public String label;

    private String[] parts;

    /**
     * Message contents
     */
    public byte[]	payload;

    /**
     * Command type if one can be identified
     */
    public CommandType type;

    /**
     * Class allows access to the message type and contents
     *
     * @param type Type of command message
     * @param payload Contents of the message
     */
    public CommandMessage(CommandType type, byte[] payload) {
		// parts starts empty, so getPartCount returns 0 until addPart is called.
		this.parts = new String[0];
		this.payload = payload;
		this.type = type;
	}

    /**
     * Appends a part to the message parts
     *
     * @param val Value to be added to the parts array
     */
	public final void addPart(byte[] val) {
		// Each call copies into a new array one longer than before. val is turned into text with
		// the platform default charset.
		String[] copy = new String[this.parts.length + 1];
		
		for (int i=0; i<copy.length - 1; i++) {
			copy[i] = this.parts[i];
		}
		
		copy[copy.length - 1] = new String(val);
		
		this.parts = copy;
	}
	
	/**
	 * Retrieves the part at the given index
	 *
	 * @param index Index of the part
	 */
	public final String getPart(int index) {
		// Callers should pass an index from 0 to getPartCount() - 1.
		String ret = null;
		
		if (this.parts != null && this.parts.length >= index) {
			ret = this.parts[index];
		}
		
		return ret;
	}
	
	/**
	 * Used to iterate over the known parts of the command message
	 *
	 * @return Count of the known parts of the command message
	 */
	public final int getPartCount() {
		int ret = 0;
		
		if (this.parts != null && this.parts.length > 0) {
			ret = this.parts.length;
		}
		
		return ret;
	}
}
