/*
 * The calculation side of FastPermissionService's questions, with the same targets but with the
 * authorities passed in. Each method returns a PermissionResult. Its get(boolean) lets the caller
 * choose between a false answer and an AccessDeniedException.
 */
package com.melvotia.server.base.domain.security;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.label.LabelId;
import com.melvotia.server.base.domain.tenant.TenantId;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * Decides from a requester's granted authorities whether an access is allowed. The rules are the
 * application's, which supplies the implementation.
 */
public interface PermissionCalculator {
    /**
     * Receives every privilege asked about in one call.
     */
    PermissionResult get(Collection<? extends GrantedAuthority> authorities, MelvoTiaPrivilege... melvoTiaPrivileges);

    /**
     * The full tenant question is a separate method from the plain tenant question below.
     */
    PermissionResult getFull(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId);

    PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId);

    PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, ConfigurationGroupId configurationGroupId);

    PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, EnvironmentId environmentId);

    PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, LabelId labelId);

    /**
     * Both the secured flag and the context are passed through, so a calculator may weigh them.
     */
    PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId, ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context);
}
