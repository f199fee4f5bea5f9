// Stand-in for the Aliyun identity platform (face verification) SDK, which no registry serves.
package com.aliyun.identity.platform.api;

public interface IdentityCallback {
    /** Returns whether the answer was handled. */
    boolean response(IdentityResponse response);
}
