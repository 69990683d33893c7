/*
 * Unchecked exception for configuration errors, so callers need not declare or catch it.
 */
package com.ixtetor.wifi.config;

public class ACNConfigException extends RuntimeException {
    private static final long serialVersionUID = 8994655708857498833L;

    public ACNConfigException() {
    }

    public ACNConfigException(String string) {
        super(string);
    }
}
