package com.huawei.hiar.exceptions;

/** Stand-in for Huawei AR Engine's ARUnavailableEmuiNotCompatibleException (device SDK, not served by any registry). The stand-in never throws it. */
public class ARUnavailableEmuiNotCompatibleException extends RuntimeException {
}
