/*
 * Exposes three GET endpoints. One reports the caller's name and authorities, and two ask
 * FastPermissionService about a tenant or about one configuration value. The tenant endpoint
 * answers with the check's outcome. The value endpoint lets a denial leave as an exception.
 */
package com.melvotia.example;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.security.AccessMode;
import com.melvotia.server.base.domain.security.FastPermissionService;
import com.melvotia.server.base.domain.tenant.TenantId;

import java.util.Map;
import java.util.UUID;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
class ExampleController {

    private final FastPermissionService permissionService;

    ExampleController(FastPermissionService permissionService) {
        this.permissionService = permissionService;
    }

    @GetMapping("/api/me")
    Map<String, Object> me(Authentication authentication) {
        // Authorities become a set of their names, so duplicates collapse into one entry.
        return Map.of("name", authentication.getName(), "authorities", AuthorityUtils.authorityListToSet(authentication.getAuthorities()));
    }

    @GetMapping("/api/tenants/{tenantId}")
    Map<String, Boolean> tenant(@PathVariable UUID tenantId, @RequestParam(defaultValue = "READ") AccessMode mode) {
        // The has form answers false rather than throwing, so a denied caller still gets a normal
        // body with granted false.
        return Map.of("granted", permissionService.hasPermission(mode, new TenantId(tenantId)));
    }

    @GetMapping("/api/tenants/{tenantId}/configuration-groups/{groupId}/environments/{environmentId}")
    Map<String, Boolean> value(@PathVariable UUID tenantId, @PathVariable UUID groupId, @PathVariable UUID environmentId) {
        // The check form throws when access is denied, so the return below is reached only on a
        // grant. Secured is false and context is null for every call.
        permissionService.checkPermission(AccessMode.READ, new TenantId(tenantId), new ConfigurationGroupId(groupId), new EnvironmentId(environmentId), false, null);
        return Map.of("granted", true);
    }
}
