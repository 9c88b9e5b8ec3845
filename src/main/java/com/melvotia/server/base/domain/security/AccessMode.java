/*
 * Whether an access reads or changes data.
 */
package com.melvotia.server.base.domain.security;

public enum AccessMode {
    READ, WRITE
}
