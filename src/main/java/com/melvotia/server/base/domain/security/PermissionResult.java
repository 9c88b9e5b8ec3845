package com.melvotia.server.base.domain.security;

import org.springframework.security.access.AccessDeniedException;

/**
 * The outcome of one permission calculation.
 */
public record PermissionResult(boolean granted) {

    /**
     * Answers whether access is granted; when it is not and throwException is true, throws
     * AccessDeniedException instead.
     */
    public boolean get(boolean throwException) {
        if (!granted && throwException) {
            throw new AccessDeniedException("Access denied");
        }
        return granted;
    }
}
