/*
 * Answers permission questions for whoever the provider reports as the current requester, by
 * handing that requester's granted authorities to PermissionCalculator and reading the returned
 * PermissionResult. Checks that pair an access mode with a tenant, configuration group,
 * environment, label or configuration value are memoised in PermissionCache under the requester
 * plus a string key. Privilege checks and full-permission checks go to the calculator every time.
 * Each public check/has pair funnels into one overload taking a throwException flag: check passes
 * true and ignores the boolean, has passes false and returns it, and the flag goes unchanged to
 * PermissionResult.get.
 */
package com.melvotia.base.infrastructure.security.permission;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.label.LabelId;
import com.melvotia.server.base.domain.security.AccessMode;
import com.melvotia.server.base.domain.security.MelvoTiaPrivilege;
import com.melvotia.server.base.domain.security.ConfigurationValuePermissionParams;
import com.melvotia.server.base.domain.security.FastPermissionService;
import com.melvotia.server.base.domain.security.PermissionCalculator;
import com.melvotia.server.base.domain.security.PermissionResult;
import com.melvotia.server.base.domain.tenant.TenantId;

import java.util.Collection;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Component;

/**
 * Implementation which is optimized for performance...
 */
@Component
@Slf4j
@RequiredArgsConstructor
public class FastPermissionServiceImpl implements FastPermissionService {

    /**
     * Holds results per requester and key string; only the access-mode overloads read or fill it.
     */
    private final PermissionCache permissionCache;

    private final PermissionCalculator permissionCalculator;

    /**
     * Asked afresh on every call, so each check judges whoever is current at that moment rather
     * than a requester stored in this bean.
     */
    private final PermissionRequesterProvider permissionRequesterProvider;

    /**
     * Not part of FastPermissionService; reads the authorities straight from the current requester
     * with no calculation or caching.
     */
    public Collection<? extends GrantedAuthority> getCurrentGrantedAuthorities() {
        return permissionRequesterProvider.getPermissionRequester().grantedAuthorities();
    }

    @Override
    public void checkPermission(MelvoTiaPrivilege... melvoTiaPrivileges) {
        // The returned boolean is dropped, so how a denied check is reported rests entirely on
        // what PermissionResult.get does when given true.
        hasPermission(true, melvoTiaPrivileges);
    }

    @Override
    public boolean hasPermission(MelvoTiaPrivilege... melvoTiaPrivileges) {
        return hasPermission(false, melvoTiaPrivileges);
    }

    /**
     * Privilege checks bypass the cache, so the calculator runs on every call with the varargs
     * array as received, which may be empty.
     */
    private boolean hasPermission(boolean throwException, MelvoTiaPrivilege... melvoTiaPrivileges) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();

        final PermissionResult permissionResult = permissionCalculator.get(permissionRequester.grantedAuthorities(),
                melvoTiaPrivileges);

        return permissionResult.get(throwException);
    }

    @Override
    public void checkFullPermission(AccessMode accessMode, TenantId tenantId) {
        hasFullPermission(true, accessMode, tenantId);
    }

    @Override
    public boolean hasFullPermission(AccessMode accessMode, TenantId tenantId) {
        return hasFullPermission(false, accessMode, tenantId);
    }

    /**
     * Like privilege checks, full-permission results are never cached and are recalculated on each
     * call.
     */
    boolean hasFullPermission(boolean throwException, AccessMode accessMode, TenantId tenantId) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();

        final PermissionResult permissionResult = permissionCalculator.getFull(permissionRequester.grantedAuthorities(), accessMode, tenantId);

        return permissionResult.get(throwException);
    }

    @Override
    public void checkPermission(AccessMode accessMode, TenantId tenantId) {
        hasPermission(true, accessMode, tenantId);
    }

    @Override
    public boolean hasPermission(AccessMode accessMode, TenantId tenantId) {
        return hasPermission(false, accessMode, tenantId);
    }

    boolean hasPermission(boolean throwException, AccessMode accessMode, TenantId tenantId) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();

        // The leading "t" keeps tenant keys apart from group, environment, label and value keys
        // whose ids might print identically. StringUtils.joinWith uses toString and writes a null
        // element as an empty string, so a null tenant gives "t|<mode>|".
        final String cacheKey = StringUtils.joinWith("|", "t",
                accessMode, tenantId);

        PermissionResult permissionResult = permissionCache.get(permissionRequester, cacheKey);

        // A null from the cache means no entry yet; a stored result is answered directly without
        // calling the calculator.
        if (permissionResult != null) {
            return permissionResult.get(throwException);
        }

        // Miss path: compute from the current authorities and store under the same requester and
        // key before answering, so the next identical check is a hit; two calls that miss at the
        // same time both compute and both put.
        permissionResult = permissionCalculator.get(permissionRequester.grantedAuthorities(), accessMode, tenantId);
        permissionCache.put(permissionRequester, cacheKey, permissionResult);

        return permissionResult.get(throwException);
    }

    @Override
    public void checkPermission(AccessMode accessMode, ConfigurationGroupId configurationGroupId) {
        hasPermission(true, accessMode, configurationGroupId);
    }

    @Override
    public boolean hasPermission(AccessMode accessMode, ConfigurationGroupId configurationGroupId) {
        return hasPermission(false, accessMode, configurationGroupId);
    }

    boolean hasPermission(boolean throwException, AccessMode accessMode, ConfigurationGroupId configurationGroupId) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();

        // The "cg" prefix separates configuration group keys from the other kinds sharing this
        // cache.
        final String cacheKey = StringUtils.joinWith("|", "cg",
                accessMode, configurationGroupId);

        PermissionResult permissionResult = permissionCache.get(permissionRequester, cacheKey);

        if (permissionResult != null) {
            return permissionResult.get(throwException);
        }

        permissionResult = permissionCalculator.get(permissionRequester.grantedAuthorities(), accessMode, configurationGroupId);
        permissionCache.put(permissionRequester, cacheKey, permissionResult);

        return permissionResult.get(throwException);
    }

    @Override
    public void checkPermission(AccessMode accessMode, EnvironmentId environmentId) {
        hasPermission(true, accessMode, environmentId);
    }

    @Override
    public boolean hasPermission(AccessMode accessMode, EnvironmentId environmentId) {
        return hasPermission(false, accessMode, environmentId);
    }

    boolean hasPermission(boolean throwException, AccessMode accessMode, EnvironmentId environmentId) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();

        // Same scheme as the tenant key with prefix "env", giving "env|<mode>|<environment id>".
        final String cacheKey = StringUtils.joinWith("|", "env",
                accessMode, environmentId);

        PermissionResult permissionResult = permissionCache.get(permissionRequester, cacheKey);

        if (permissionResult != null) {
            return permissionResult.get(throwException);
        }

        permissionResult = permissionCalculator.get(permissionRequester.grantedAuthorities(), accessMode, environmentId);
        permissionCache.put(permissionRequester, cacheKey, permissionResult);

        return permissionResult.get(throwException);
    }

    @Override
    public void checkPermission(AccessMode accessMode, LabelId labelId) {
        hasPermission(true, accessMode, labelId);
    }

    @Override
    public boolean hasPermission(AccessMode accessMode, LabelId labelId) {
        return hasPermission(false, accessMode, labelId);
    }

    boolean hasPermission(boolean throwException, AccessMode accessMode, LabelId labelId) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();

        // Label keys use the prefix "l", so "l|<mode>|<label id>" cannot collide with the other
        // kinds.
        final String cacheKey = StringUtils.joinWith("|", "l",
                accessMode, labelId);

        PermissionResult permissionResult = permissionCache.get(permissionRequester, cacheKey);

        if (permissionResult != null) {
            return permissionResult.get(throwException);
        }

        permissionResult = permissionCalculator.get(permissionRequester.grantedAuthorities(), accessMode, labelId);
        permissionCache.put(permissionRequester, cacheKey, permissionResult);

        return permissionResult.get(throwException);
    }

    @Override
    public void checkPermission(AccessMode accessMode, TenantId tenantId, ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context) {
        hasPermission(true, accessMode, tenantId, configurationGroupId, environmentId, secured, context);
    }

    @Override
    public boolean hasPermission(AccessMode accessMode, TenantId tenantId, ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context) {
        return hasPermission(false, accessMode, tenantId, configurationGroupId, environmentId, secured, context);
    }

    /**
     * Fetches the requester once and reuses it for every element, so all entries are judged for
     * the same requester. Each element goes through the cached value check with throwException
     * true, and an empty collection performs no check at all.
     */
    @Override
    public void checkPermission(AccessMode accessMode, Collection<? extends ConfigurationValuePermissionParams> params) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();
        for (ConfigurationValuePermissionParams param : params) {
            hasPermission(permissionRequester, true, accessMode, param.getTenantId(), param.getConfigurationGroupId(), param.getEnvironmentId(), param.isSecured(), param.getContext());
        }
    }

    /**
     * Resolves the current requester and delegates, so single-value checks and the batch check
     * share one cached path.
     */
    boolean hasPermission(boolean throwException, AccessMode accessMode, TenantId tenantId, ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context) {
        final PermissionRequester permissionRequester = permissionRequesterProvider.getPermissionRequester();

        return hasPermission(permissionRequester, throwException, accessMode, tenantId, configurationGroupId, environmentId, secured, context);
    }

    private boolean hasPermission(PermissionRequester permissionRequester, boolean throwException, AccessMode accessMode, TenantId tenantId, ConfigurationGroupId configurationGroupId, EnvironmentId environmentId, boolean secured, String context) {
        // Each field is preceded by a short label, giving keys shaped like
        // "v|<mode>|t|<tenant>|cg|<group>|e|<env>|s|true|c|<context>"; a null tenant, group,
        // environment or context shows up as an empty segment after its label.
        final String cacheKey = StringUtils.joinWith("|", "v",
                accessMode, "t", tenantId, "cg", configurationGroupId, "e", environmentId, "s", secured, "c", context);

        PermissionResult permissionResult = permissionCache.get(permissionRequester, cacheKey);

        if (permissionResult != null) {
            return permissionResult.get(throwException);
        }

        permissionResult = permissionCalculator.get(permissionRequester.grantedAuthorities(), accessMode, tenantId, configurationGroupId, environmentId, secured, context);
        permissionCache.put(permissionRequester, cacheKey, permissionResult);

        return permissionResult.get(throwException);
    }
}
