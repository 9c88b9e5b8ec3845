/*
 * Checks how createApiKeyDataAccessRoles turns an API key's access scope into role names. Each
 * assertion builds a scope from flags and id lists, wraps it in a payload for tenant T, and
 * compares the full set of role strings. Every role begins with "access_" plus the tenant id and
 * gets suffixes for groups (_cg_), environments (_e_) and labels (_l_).
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import static org.assertj.core.api.Assertions.assertThat;

import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyAccessJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyConfigurationGroupJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyEnvironmentJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyLabelJwtPayload;
import com.melvotia.server.base.domain.configurationgroup.ConfigurationGroupId;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.label.LabelId;
import com.melvotia.server.base.domain.tenant.TenantId;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.authority.AuthorityUtils;

class JwtAuthenticationProviderTest {

    private static final TenantId T = new TenantId(UUID.randomUUID());
    private static final ConfigurationGroupId CG = new ConfigurationGroupId(UUID.randomUUID());
    private static final EnvironmentId E = new EnvironmentId(UUID.randomUUID());
    private static final LabelId L = new LabelId(UUID.randomUUID());

    /**
     * No token is read in these tests, so the provider gets no reader.
     */
    private final TestJwtAuthenticationProvider provider = new TestJwtAuthenticationProvider(null);

    /**
     * Takes an unbuilt access builder so each assertion can state only the flags and lists it
     * needs.
     */
    private Set<String> roles(ApiKeyAccessJwtPayload.ApiKeyAccessJwtPayloadBuilder access) {
        var payload = ApiKeyJwtPayload.builder().tenantId(T).access(access.build()).build();
        return AuthorityUtils.authorityListToSet(provider.createApiKeyDataAccessRoles(payload));
    }

    @Test
    void apiKeyScopeBecomesDataRoles() {
        var groups = List.of(new ApiKeyConfigurationGroupJwtPayload(CG));
        var environments = List.of(new ApiKeyEnvironmentJwtPayload(E));
        String t = "access_" + T;
        // EnvironmentId.EMPTY shows up as an extra environment whenever explicit environments are
        // listed, as the last two assertions expect.
        String empty = EnvironmentId.EMPTY.toString();

        // With all three flags set, the result is five roles, including the combined
        // _cg_all_e_all.
        assertThat(roles(ApiKeyAccessJwtPayload.builder().allConfigurationGroups(true).allEnvironments(true).allLabels(true)))
                .containsExactlyInAnyOrder(t, t + "_e_all", t + "_cg_all", t + "_cg_all_e_all", t + "_l_all");
        // One group with all environments yields only the pair role for that group with _e_all and
        // no lone _cg_ role; the label role carries its id.
        assertThat(roles(ApiKeyAccessJwtPayload.builder().allEnvironments(true).configurationGroups(groups)
                .labels(List.of(new ApiKeyLabelJwtPayload(L)))))
                .containsExactlyInAnyOrder(t, t + "_e_all", t + "_cg_" + CG + "_e_all", t + "_l_" + L);
        // All groups with one listed environment pairs _cg_all with both E and EMPTY, and produces
        // no lone _e_ roles.
        assertThat(roles(ApiKeyAccessJwtPayload.builder().allConfigurationGroups(true).environments(environments)))
                .containsExactlyInAnyOrder(t, t + "_cg_all", t + "_cg_all_e_" + empty, t + "_cg_all_e_" + E);
        // Explicit groups and environments give six roles: each group alone, each environment
        // alone and each group-environment pair, with EMPTY counted among the environments.
        assertThat(roles(ApiKeyAccessJwtPayload.builder().configurationGroups(groups).environments(environments)))
                .containsExactlyInAnyOrder(t, t + "_cg_" + CG, t + "_cg_" + CG + "_e_" + E, t + "_cg_" + CG + "_e_" + empty,
                        t + "_e_" + E, t + "_e_" + empty);
    }
}
