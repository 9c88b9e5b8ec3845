/*
 * Decides permissions by matching authority names against role strings built from the
 * JwtConfigProperties constants and the ids' UUIDs. Each method turns the authorities into a set
 * of names, logging what is checked, and answers with a PermissionResult. The access mode is never
 * consulted. Tenant checks need an exact role name. Checks on a group, an environment or a label
 * accept any role that ends with that id or with ALL.
 */
package com.melvotia.example;

import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.ACCESS;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.ALL;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.CG;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.E;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.label.LabelId;
import com.melvotia.server.base.domain.security.AccessMode;
import com.melvotia.server.base.domain.security.MelvoTiaPrivilege;
import com.melvotia.server.base.domain.security.PermissionCalculator;
import com.melvotia.server.base.domain.security.PermissionResult;
import com.melvotia.server.base.domain.tenant.TenantId;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.stereotype.Component;

/**
 * Grants by the data roles that JwtAuthenticationProvider names, whatever the access mode.
 */
@Component
class ExamplePermissionCalculator implements PermissionCalculator {

    private static final Logger log = LoggerFactory.getLogger(ExamplePermissionCalculator.class);

    /**
     * Logs every calculation at info level with the thing being checked, then reduces the
     * authorities to their names.
     */
    private static Set<String> names(Collection<? extends GrantedAuthority> authorities, Object check) {
        log.info("Calculating permission for {}", check);
        return AuthorityUtils.authorityListToSet(authorities);
    }

    /**
     * Only the suffix is compared, so the tenant part of the role name does not matter. For kind
     * CG and group G, any name ending in "_CG_G" or "_CG_ALL" grants, where CG and ALL stand for
     * those constants' values.
     */
    private static PermissionResult anyEndsWith(Collection<? extends GrantedAuthority> authorities, String kind, Object id) {
        return new PermissionResult(names(authorities, id).stream()
                .anyMatch(name -> name.endsWith("_" + kind + "_" + id) || name.endsWith("_" + kind + "_" + ALL)));
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, MelvoTiaPrivilege... melvoTiaPrivileges) {
        // Set.of throws IllegalArgumentException if the same privilege is passed twice.
        Set<String> names = names(authorities, Set.of(melvoTiaPrivileges));
        // Every privilege's enum name must be held. With no privileges, allMatch is true, so the
        // result is a grant.
        return new PermissionResult(Stream.of(melvoTiaPrivileges).allMatch(privilege -> names.contains(privilege.name())));
    }

    @Override
    public PermissionResult getFull(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId) {
        // Needs the one exact name ACCESS_T_CG_ALL_E_ALL for tenant T, joined with underscores.
        return new PermissionResult(names(authorities, tenantId).contains(String.join("_", ACCESS, tenantId.toString(), CG, ALL, E, ALL)));
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId) {
        // Needs exactly ACCESS_T; a longer role that begins with it does not count.
        return new PermissionResult(names(authorities, tenantId).contains(String.join("_", ACCESS, tenantId.toString())));
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, ConfigurationGroupId configurationGroupId) {
        return anyEndsWith(authorities, CG, configurationGroupId);
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, EnvironmentId environmentId) {
        return anyEndsWith(authorities, E, environmentId);
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, LabelId labelId) {
        // The label kind is the literal "l", not a JwtConfigProperties constant.
        return anyEndsWith(authorities, "l", labelId);
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId,
            ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context) {
        // Logs the location as T/G/E.
        Set<String> names = names(authorities, String.join("/", tenantId.toString(), configurationGroupId.toString(), environmentId.toString()));
        // Tries four names for tenant T, group G and environment V: ACCESS_T_CG_G_E_V,
        // ACCESS_T_CG_G_E_ALL, ACCESS_T_CG_ALL_E_V and ACCESS_T_CG_ALL_E_ALL. Any one of them
        // grants; secured and context are not used.
        return new PermissionResult(Stream.of(configurationGroupId.toString(), ALL)
                .flatMap(group -> Stream.of(environmentId.toString(), ALL)
                        .map(environment -> String.join("_", ACCESS, tenantId.toString(), CG, group, E, environment)))
                .anyMatch(names::contains));
    }
}
