package com.galteren.audio.request;

/** Shared constants */
public abstract class RequestBase {
	// Magic numbers to identify permissible chunk types
	static final long EOF = 0xdeaddead;		// End of File
	/**
	 * RequestWriter writes these as 8-byte big-endian longs, so HEAD and DATA carry four leading
	 * zero bytes.
	 */
	static final long HEAD = 0x48454144;	// Header
	static final long DATA = 0x44415441;	// Data
}
