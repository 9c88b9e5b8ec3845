/*
 * Abstract AuthenticationProvider that turns a raw JWT into an authenticated
 * MelvoTiaJwtAuthentication. JwtReader decodes the token into a payload, and a type switch hands
 * user, API-key and authorities payloads to subclass hooks that build the principal. The result is
 * marked authenticated before being returned. For API keys it also derives data-access
 * authorities: role strings joined with "_" from ACCESS, the tenant id and CG, E and label
 * segments, varying with whether the key covers all or only selected configuration groups,
 * environments and labels.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.ACCESS;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.ALL;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.CG;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.E;

import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyAccessJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.AuthoritiesJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.UserJwtPayload;
import com.melvotia.server.base.domain.environment.EnvironmentId;
import com.melvotia.server.base.domain.security.authoritiy.DataRoleGrantedAuthority;

import jakarta.transaction.Transactional;

import java.util.HashSet;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

@RequiredArgsConstructor
@Slf4j
@Transactional
public abstract class JwtAuthenticationProvider implements AuthenticationProvider {

    /**
     * Produces the payload from the raw token. Nothing in this class catches its exceptions, so
     * they propagate out of authenticate.
     */
    private final JwtReader jwtReader;

    @Override
    public boolean supports(Class<?> authentication) {
        // Limits this provider to MelvoTiaJwtAuthentication and its subclasses, so the
        // AuthenticationManager routes only those inputs here.
        return (MelvoTiaJwtAuthentication.class.isAssignableFrom(authentication));
    }

    @Override
    public Authentication authenticate(Authentication authentication) {

        log.debug("MelvoTiaJwtPayload authentication started.");
        // Expects the credentials to hold the token as a String; any other type would throw
        // ClassCastException.
        var jwt = (String) authentication.getCredentials();

        log.debug("MelvoTiaJwtPayload valid, creating principal ...");
        MelvoTiaJwtAuthentication melvotiaJwtAuthentication = createPrincipal(jwt);

        log.debug("Principal created");
        // The flag is set on the newly built principal, not on the incoming authentication object.
        melvotiaJwtAuthentication.setAuthenticated(true);

        return melvotiaJwtAuthentication;
    }

    private MelvoTiaJwtAuthentication createPrincipal(String jwt) {
        var jwtPayload = jwtReader.getConfigServerJwtPayload(jwt);
        log.debug("JWT Payload of type {}", jwtPayload.getClass().getSimpleName());

        MelvoTiaJwtAuthentication melvotiaJwtAuthentication = switch (jwtPayload) {
            case UserJwtPayload payload -> createUserPrincipal(payload, jwt);
            case ApiKeyJwtPayload payload -> createApiKeyPrincipal(payload, jwt);
            case AuthoritiesJwtPayload payload -> createAuthoritiesPrincipal(payload, jwt);
            // Any payload type other than the three handled ones fails with IllegalStateException
            // instead of producing a principal.
            default -> throw new IllegalStateException("Unknown JWT playload of type " + jwtPayload.getClass());
        };

        log.debug("Created principal '{}' with granted roles '{}'", melvotiaJwtAuthentication.getName(), StringUtils.join(melvotiaJwtAuthentication.getAuthorities(), ","));

        return melvotiaJwtAuthentication;
    }

    protected abstract MelvoTiaJwtAuthentication createUserPrincipal(UserJwtPayload payload, String jwt);

    protected abstract MelvoTiaJwtAuthentication createApiKeyPrincipal(ApiKeyJwtPayload apiKeyJwtPayload, String jwt);

    /**
     * A helper that subclasses can call from createApiKeyPrincipal. The tenant id is turned into a
     * string once and embedded in every role.
     */
    protected Set<GrantedAuthority> createApiKeyDataAccessRoles(ApiKeyJwtPayload jwtPayload) {
        var access = jwtPayload.getAccess();
        String tenantId = jwtPayload.getTenantId().toString();

        return getGrantedAuthorities(tenantId, access);
    }

    private Set<GrantedAuthority> getGrantedAuthorities(String tenantId, ApiKeyAccessJwtPayload access) {
        // A set is used because the selected-only branch adds the same EMPTY-environment roles
        // once per loop pass. The set keeps a single copy of each.
        Set<GrantedAuthority> authorities = new HashSet<>();

        // Every API key gets the tenant-wide ACCESS_<tenant> role, whatever its scope.
        authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId)));

        // Add CG and Environment specific roles
        if (access.isAllConfigurationGroups() && access.isAllEnvironments()) {
            // When both groups and environments are unrestricted, three wildcard roles are added:
            // environments ALL, groups ALL, and groups ALL with environments ALL.
            authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, E, ALL)));

            authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, ALL)));
            authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, ALL, E, ALL)));
        }
        // All environments, only selected CG
        else if (access.isAllEnvironments()) {
            authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, E, ALL)));

            // Each selected group gets one CG_<id>_E_ALL role; no group-only role is added in this
            // branch.
            for (var cg : access.getConfigurationGroups()) {
                authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, cg.getId().toString(), E, ALL)));
            }
        }
        // All CG, only selected environments
        else if (access.isAllConfigurationGroups()) {
            authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, ALL)));
            // The EMPTY environment id is granted next to the selected environments under CG_ALL.
            authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, ALL, E, EnvironmentId.EMPTY.toString())));
            for (var environment : access.getEnvironments()) {
                authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, ALL, E, environment.getId().toString())));
            }
        }
        // Only selected CG and selected environments
        else {
            // For each CG
            access.getConfigurationGroups().forEach(cg -> {
                // Add CG only permission
                authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, cg.getId().toString())));

                // For each environment add CG-Environment permission and CG permission for the empty environment
                access.getEnvironments().forEach(environment -> {
                    authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, cg.getId().toString(), E, environment.getId().toString())));
                    authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, CG, cg.getId().toString(), E, EnvironmentId.EMPTY.toString())));
                });
            });

            // This adds one E_<id> role per selected environment plus a single E_<EMPTY> role.
            // None of these are added when the environment list is empty.
            access.getEnvironments().forEach(environment -> {
                authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, E, environment.getId().toString())));
                authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, E, EnvironmentId.EMPTY.toString())));
            });
        }

        // Add label permissions
        if (access.isAllLabels()) {
            // Label roles use the literal segment "l". A full-label key gets l_ALL, and a null
            // label list adds no label roles.
            authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, "l", ALL)));
        } else if (access.getLabels() != null) {
            access.getLabels().forEach(label ->
                    authorities.add(new DataRoleGrantedAuthority(String.join("_", ACCESS, tenantId, "l", label.getId().toString()))));
        }
        return authorities;
    }

    protected abstract MelvoTiaJwtAuthentication createAuthoritiesPrincipal(AuthoritiesJwtPayload authoritiesPayload, String jwt);
}
