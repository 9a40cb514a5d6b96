/*
 * Stand-in for the Baidu OCR SDK (not served by a registry): the access token of a session, which
 * the local recogniser doesn't need.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
