package com.ixtetor.wifi.config;

/**
 * Subclass of IllegalArgumentException, so existing catches of that type also catch parse
 * failures.
 */
public class VersionFormatException extends IllegalArgumentException {
    private static final long serialVersionUID = -4929957145167127353L;

    /**
     * Creates a new version formating exception with a 
     * <tt>null</tt> detail message.
     */
    public VersionFormatException() {
        super();
    }

    /**
     * Create a new version formating exception with the
     * specified string.
     * 
     * @param s the message string
     */
    public VersionFormatException(String s) {
        super(s);
    }
    
}
