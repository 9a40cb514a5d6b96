/*
 * Stand-in for the Baidu OCR SDK (not served by a registry): the access token of a session.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return token;
    }
}
