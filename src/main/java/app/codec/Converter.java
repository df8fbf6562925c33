/*
 * Contract for turning a named block of raw bytes into a ConversionResult.
 */
package app.codec;

import od.ConversionResult;

public interface Converter {
	public ConversionResult transform(String filename, byte[] data);
}
