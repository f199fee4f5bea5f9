// Stand-in for the Aliyun identity platform (face verification) SDK, which no registry serves.
package com.aliyun.identity.platform.api;

public final class IdentityResponse {
    public final int code;
    public final String message;

    IdentityResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
