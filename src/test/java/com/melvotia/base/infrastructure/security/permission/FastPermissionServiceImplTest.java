/*
 * Tests FastPermissionServiceImpl, which answers permission checks through a PermissionCalculator
 * and can keep answers in a PermissionCache. The test calculator joins each check's arguments with
 * underscores into a name and records that name in calculations. It grants the check only if the
 * requester holds an authority with exactly that name. The cache is a HashMap keyed by the
 * requester key plus the check string. By counting recorded calculations, each test shows which
 * calls were answered from the cache and which kinds of check bypass it.
 */
package com.melvotia.base.infrastructure.security.permission;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.label.LabelId;
import com.melvotia.server.base.domain.security.AccessMode;
import com.melvotia.server.base.domain.security.ConfigurationValuePermissionParams;
import com.melvotia.server.base.domain.security.MelvoTiaPrivilege;
import com.melvotia.server.base.domain.security.PermissionCalculator;
import com.melvotia.server.base.domain.security.PermissionResult;
import com.melvotia.server.base.domain.tenant.TenantId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Value;

import org.junit.jupiter.api.Test;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;

class FastPermissionServiceImplTest {

    private static final TenantId TENANT = new TenantId(UUID.randomUUID());
    /**
     * One UUID serves as the id of a group, an environment and a label, so cached answers must be
     * kept apart by kind, not just by id.
     */
    private static final UUID SHARED = UUID.randomUUID();

    /** The caller's calculator: grants what the requester's authorities name, and logs each run. */
    private final List<String> calculations = new ArrayList<>();
    private final PermissionCalculator calculator = new PermissionCalculator() {
        private PermissionResult grant(Collection<? extends GrantedAuthority> authorities, Object... check) {
            // String.valueOf gives enum names, so a tenant read check becomes "READ_" plus the
            // tenant id and a group read becomes "READ_cg_" plus its id.
            String name = String.join("_", List.of(check).stream().map(String::valueOf).toList());
            calculations.add(name);
            // The check is granted only on an exact match with one of the requester's authority
            // names.
            return new PermissionResult(AuthorityUtils.authorityListToSet(authorities).contains(name));
        }

        public PermissionResult get(Collection<? extends GrantedAuthority> a, MelvoTiaPrivilege... privileges) {
            // The cast spreads the privileges as separate varargs elements, so
            // SYSTEM_ADMINISTRATION produces the name "SYSTEM_ADMINISTRATION".
            return grant(a, (Object[]) privileges);
        }

        public PermissionResult getFull(Collection<? extends GrantedAuthority> a, AccessMode mode, TenantId tenantId) {
            // The "full" prefix means these checks never match the plain tenant authorities; the
            // requester holds none, so every full check is denied.
            return grant(a, "full", mode, tenantId);
        }

        public PermissionResult get(Collection<? extends GrantedAuthority> a, AccessMode mode, TenantId tenantId) {
            return grant(a, mode, tenantId);
        }

        public PermissionResult get(Collection<? extends GrantedAuthority> a, AccessMode mode, ConfigurationGroupId id) {
            return grant(a, mode, "cg", id);
        }

        public PermissionResult get(Collection<? extends GrantedAuthority> a, AccessMode mode, EnvironmentId id) {
            return grant(a, mode, "e", id);
        }

        public PermissionResult get(Collection<? extends GrantedAuthority> a, AccessMode mode, LabelId id) {
            return grant(a, mode, "l", id);
        }

        public PermissionResult get(Collection<? extends GrantedAuthority> a, AccessMode mode, TenantId t, ConfigurationGroupId cg,
                EnvironmentId e, boolean secured, String context) {
            // secured and context are ignored, so the name is mode, tenant, group and environment,
            // such as the requester's WRITE authority on TENANT, SHARED and SHARED.
            return grant(a, mode, t, cg, e);
        }
    };

    private final Map<String, PermissionResult> cache = new HashMap<>();
    private final PermissionCache permissionCache = new PermissionCache() {
        public PermissionResult get(PermissionRequester requester, String check) {
            // HashMap.get returns null when the requester and check have not been stored.
            return cache.get(requester.getKey() + check);
        }

        public void put(PermissionRequester requester, String check, PermissionResult result) {
            cache.put(requester.getKey() + check, result);
        }
    };

    /**
     * The authorities allow reading TENANT, reading group SHARED, the system administration
     * privilege, and writing the TENANT/SHARED/SHARED tuple.
     */
    private final PermissionRequester requester = new PermissionRequester(PermissionRequester.Type.USER, "alice",
            AuthorityUtils.createAuthorityList("READ_" + TENANT, "READ_cg_" + SHARED, "SYSTEM_ADMINISTRATION", "WRITE_" + TENANT + "_" + SHARED + "_" + SHARED));
    /**
     * The supplier always returns this one requester, so every check shares one cache prefix.
     */
    private final FastPermissionServiceImpl service = new FastPermissionServiceImpl(permissionCache, calculator, () -> requester);

    @Value
    static class Params implements ConfigurationValuePermissionParams {
        TenantId tenantId;
        ConfigurationGroupId configurationGroupId;
        EnvironmentId environmentId;
        boolean secured;
        String context;
    }

    @Test
    void tenantAnswerIsCalculatedOncePerRequesterAndCheck() {
        assertThat(service.hasPermission(AccessMode.READ, TENANT)).isTrue();
        assertThat(service.hasPermission(AccessMode.READ, TENANT)).isTrue();
        // WRITE is a different check from the cached READ, so it is calculated and denied.
        assertThat(service.hasPermission(AccessMode.WRITE, TENANT)).isFalse();

        // Three calls lead to two calculations, because the repeated READ was answered from the
        // cache.
        assertThat(calculations).containsExactly("READ_" + TENANT, "WRITE_" + TENANT);
        // The service hands back the requester's own authority collection, not a copy.
        assertThat(service.getCurrentGrantedAuthorities()).isSameAs(requester.grantedAuthorities());
    }

    @Test
    void cacheKeysKeepGroupEnvironmentAndLabelApart() {
        // Only the group check is granted through READ_cg_SHARED; the environment and label checks
        // with the same UUID must not reuse that cached answer.
        assertThat(service.hasPermission(AccessMode.READ, new ConfigurationGroupId(SHARED))).isTrue();
        assertThat(service.hasPermission(AccessMode.READ, new EnvironmentId(SHARED))).isFalse();
        assertThat(service.hasPermission(AccessMode.READ, new LabelId(SHARED))).isFalse();

        // Three calculations show that each kind of check got its own cache entry.
        assertThat(calculations).hasSize(3);
    }

    @Test
    void privilegeAndFullChecksAreNotCachedAndCheckThrowsWhenDenied() {
        service.checkPermission(MelvoTiaPrivilege.SYSTEM_ADMINISTRATION);
        service.checkPermission(MelvoTiaPrivilege.SYSTEM_ADMINISTRATION);
        assertThat(service.hasFullPermission(AccessMode.READ, TENANT)).isFalse();
        assertThat(service.hasFullPermission(AccessMode.READ, TENANT)).isFalse();

        // Two privilege checks and two full checks give four calculations, so neither kind is
        // cached.
        assertThat(calculations).hasSize(4);
        // A denied check makes the check methods throw AccessDeniedException instead of returning
        // false.
        assertThatThrownBy(() -> service.checkPermission(MelvoTiaPrivilege.USER_ADMINISTRATION)).isInstanceOf(AccessDeniedException.class);
        assertThatThrownBy(() -> service.checkFullPermission(AccessMode.WRITE, TENANT)).isInstanceOf(AccessDeniedException.class);
    }

    @Test
    void batchValueCheckThrowsOnTheFirstDeniedValue() {
        var allowed = new Params(TENANT, new ConfigurationGroupId(SHARED), new EnvironmentId(SHARED), false, null);
        var denied = new Params(TENANT, new ConfigurationGroupId(SHARED), new EnvironmentId(UUID.randomUUID()), false, null);

        // The batch check calculates and caches the allowed tuple, and the single check below
        // reuses that answer.
        service.checkPermission(AccessMode.WRITE, List.of(allowed));
        assertThat(service.hasPermission(AccessMode.WRITE, TENANT, allowed.getConfigurationGroupId(), allowed.getEnvironmentId(), false, null)).isTrue();
        assertThat(calculations).hasSize(1);
        // A different tenant id forms a new name that the requester lacks, so it is denied.
        assertThat(service.hasPermission(AccessMode.WRITE, new TenantId(SHARED), allowed.getConfigurationGroupId(), allowed.getEnvironmentId(), false, null)).isFalse();
        // The second entry's environment is a fresh random id, so one denied entry makes the whole
        // batch throw.
        assertThatThrownBy(() -> service.checkPermission(AccessMode.WRITE, List.of(allowed, denied))).isInstanceOf(AccessDeniedException.class);
    }
}
