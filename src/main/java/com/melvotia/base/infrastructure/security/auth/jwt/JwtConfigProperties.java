/*
 * Shared constants for JWT authentication: two cookie names, cookie and token lifetimes in
 * seconds, and four short string values.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import lombok.Data;

@Data
public class JwtConfigProperties {
    public static final String JWT_COOKIE_NAME = "melvotia-jwt-auth";
    public static final String COOKIE_URL_BEFORE_AUTH = "melvotia-url-before-auth";

    // 2 hours
    public static final int JWT_COOKIE_EXPIRATION = 7200;
    /**
     * Same 7200-second value as the cookie lifetime above.
     */
    public static final int JWT_EXPIRATION = 7200;

    public static final String ACCESS = "access";
    public static final String CG = "cg";
    public static final String E = "e";
    public static final String ALL = "all";

}
