package com.briretix.openapi.sdk.base;

/**
 * A response from the sharing app; only a parameter type of BrireTixApi.supportsRequest.
 */
public class ShareResponse {
}
