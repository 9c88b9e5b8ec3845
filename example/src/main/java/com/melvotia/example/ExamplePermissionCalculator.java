package com.melvotia.example;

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

    private static Set<String> names(Collection<? extends GrantedAuthority> authorities, Object check) {
        log.info("Calculating permission for {}", check);
        return AuthorityUtils.authorityListToSet(authorities);
    }

    private static PermissionResult anyEndsWith(Collection<? extends GrantedAuthority> authorities, String kind, Object id) {
        return new PermissionResult(names(authorities, id).stream()
                .anyMatch(name -> name.endsWith("_" + kind + "_" + id) || name.endsWith("_" + kind + "_all")));
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, MelvoTiaPrivilege... melvoTiaPrivileges) {
        Set<String> names = names(authorities, Set.of(melvoTiaPrivileges));
        return new PermissionResult(Stream.of(melvoTiaPrivileges).allMatch(privilege -> names.contains(privilege.name())));
    }

    @Override
    public PermissionResult getFull(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId) {
        return new PermissionResult(names(authorities, tenantId).contains(String.join("_", "access", tenantId.toString(), "cg", "all", "e", "all")));
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId) {
        return new PermissionResult(names(authorities, tenantId).contains("access_" + tenantId));
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, ConfigurationGroupId configurationGroupId) {
        return anyEndsWith(authorities, "cg", configurationGroupId);
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, EnvironmentId environmentId) {
        return anyEndsWith(authorities, "e", environmentId);
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, LabelId labelId) {
        return anyEndsWith(authorities, "l", labelId);
    }

    @Override
    public PermissionResult get(Collection<? extends GrantedAuthority> authorities, AccessMode accessMode, TenantId tenantId,
            ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context) {
        Set<String> names = names(authorities, String.join("/", tenantId.toString(), configurationGroupId.toString(), environmentId.toString()));
        return new PermissionResult(Stream.of(configurationGroupId.toString(), "all")
                .flatMap(group -> Stream.of(environmentId.toString(), "all")
                        .map(environment -> String.join("_", "access", tenantId.toString(), "cg", group, "e", environment)))
                .anyMatch(names::contains));
    }
}
