/*
 * Declares the permission questions asked about the current requester. The targets are privileges,
 * a whole tenant, a tenant, a configuration group, an environment, a label, one configuration
 * value, and a batch of values. Each target except the batch has a check and a has form. The
 * requester is never passed in, so an implementation must find it itself.
 */
package com.melvotia.server.base.domain.security;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.label.LabelId;
import com.melvotia.server.base.domain.tenant.TenantId;

import java.util.Collection;

/**
 * Permission checks for the current requester: each has… answers, each check… throws
 * AccessDeniedException when denied.
 */
public interface FastPermissionService {
    /**
     * Passes when the requester holds the given privileges.
     */
    void checkPermission(MelvoTiaPrivilege... melvoTiaPrivileges);

    boolean hasPermission(MelvoTiaPrivilege... melvoTiaPrivileges);

    /**
     * Asks about the whole tenant, as opposed to the plain tenant check below.
     */
    void checkFullPermission(AccessMode accessMode, TenantId tenantId);

    boolean hasFullPermission(AccessMode accessMode, TenantId tenantId);

    void checkPermission(AccessMode accessMode, TenantId tenantId);

    boolean hasPermission(AccessMode accessMode, TenantId tenantId);

    void checkPermission(AccessMode accessMode, ConfigurationGroupId configurationGroupId);

    boolean hasPermission(AccessMode accessMode, ConfigurationGroupId configurationGroupId);

    void checkPermission(AccessMode accessMode, EnvironmentId environmentId);

    boolean hasPermission(AccessMode accessMode, EnvironmentId environmentId);

    void checkPermission(AccessMode accessMode, LabelId labelId);

    boolean hasPermission(AccessMode accessMode, LabelId labelId);

    /**
     * Locates a single value by tenant, group and environment; the secured flag and the context
     * travel with it.
     */
    void checkPermission(AccessMode accessMode, TenantId tenantId, ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context);

    boolean hasPermission(AccessMode accessMode, TenantId tenantId, ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context);

    /**
     * Only a check form exists for many values. Each element supplies its own tenant, group,
     * environment, secured flag and context.
     */
    void checkPermission(AccessMode accessMode, Collection<? extends ConfigurationValuePermissionParams> params);
}
