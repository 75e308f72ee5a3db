package com.vellenia.jindouyun.ble.exception;

/**
 * Unchecked error of the BLE layer. The code, when given, is one of Constant.GATT_NULL,
 * SERVICE_NULL or CHARACTERISTIC_NULL.
 */
public class SjtyException extends RuntimeException {

    private int code;

    public SjtyException(String message) {
        super(message);
    }

    public SjtyException(String message, int code) {
        super(message);
        this.code = code;
    }
}
