/*
 * Stand-in for the Baidu OCR SDK (not served by a registry): a failure with its message.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
