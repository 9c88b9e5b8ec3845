/*
 * Supplies the requester that the permission service evaluates on each call.
 */
package com.melvotia.base.infrastructure.security.permission;

public interface PermissionRequesterProvider {
    PermissionRequester getPermissionRequester();
}
