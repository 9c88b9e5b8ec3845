package com.melvotia.server.base.domain.apikey;

/**
 * What an API key may do; the value of the token's "api-key-type" claim.
 */
public enum ApiKeyType {
    READ_ONLY, READ_WRITE
}
