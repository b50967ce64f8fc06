package com.huawei.hiar.exceptions;

/** Stand-in for Huawei AR Engine's ARUnSupportedConfigurationException (device SDK, not served by any registry). */
public class ARUnSupportedConfigurationException extends RuntimeException {
    public ARUnSupportedConfigurationException(String message) {
        super(message);
    }
}
