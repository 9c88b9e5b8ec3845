/*
 * Contract for the per-requester result store used by FastPermissionServiceImpl, which calls get
 * first, treats null as a miss, then calculates and calls put with the same requester and check
 * string. A later get for that pair can then answer without recalculation.
 */
package com.melvotia.base.infrastructure.security.permission;

import com.melvotia.server.base.domain.security.PermissionResult;

public interface PermissionCache {

    /**
     * Gets a cached {@link PermissionResult}
     * @param permissionRequester The permission request info of the permission request
     * @param check The related check (Will be used for caching)
     * @return The result if it exists, otherwise null
     */
    PermissionResult get(PermissionRequester permissionRequester, String check);

    /**
     * Puts a {@link PermissionResult} to the cache
     * @param permissionRequester The permission request info of the permission request
     * @param check The related check (Will be used for caching)
     * @param permissionResult The result to cache
     */
    void put(PermissionRequester permissionRequester, String check, PermissionResult permissionResult);
}
