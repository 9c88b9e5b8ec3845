/*
 * Builds the authentication for each of the three payload kinds the base provider reads. Users get
 * their role names as authorities, API keys get the base provider's data access roles, and
 * authorities payloads get their listed authorities. All three go through one helper, which names
 * the authentication by the payload's subject and keeps the payload and the raw token.
 */
package com.melvotia.example;

import com.melvotia.base.infrastructure.security.auth.jwt.JwtAuthenticationProvider;
import com.melvotia.base.infrastructure.security.auth.jwt.JwtReader;
import com.melvotia.base.infrastructure.security.auth.jwt.MelvoTiaJwtAuthentication;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.AuthoritiesJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.MelvoTiaJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.UserJwtPayload;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Makes the principal of each payload type: named by the subject, with the payload as details.
 */
class ExampleJwtAuthenticationProvider extends JwtAuthenticationProvider {

    ExampleJwtAuthenticationProvider(JwtReader jwtReader) {
        super(jwtReader);
    }

    @Override
    protected MelvoTiaJwtAuthentication createUserPrincipal(UserJwtPayload payload, String jwt) {
        // Each role string becomes one authority, unchanged.
        return principal(AuthorityUtils.createAuthorityList(payload.getRoles()), payload, jwt);
    }

    @Override
    protected MelvoTiaJwtAuthentication createApiKeyPrincipal(ApiKeyJwtPayload apiKeyJwtPayload, String jwt) {
        // The roles come from the inherited createApiKeyDataAccessRoles, not from the payload's
        // own list.
        return principal(createApiKeyDataAccessRoles(apiKeyJwtPayload), apiKeyJwtPayload, jwt);
    }

    @Override
    protected MelvoTiaJwtAuthentication createAuthoritiesPrincipal(AuthoritiesJwtPayload authoritiesPayload, String jwt) {
        // The token's authority strings are used as they are.
        return principal(AuthorityUtils.createAuthorityList(authoritiesPayload.getAuthorities()), authoritiesPayload, jwt);
    }

    private static MelvoTiaJwtAuthentication principal(Collection<GrantedAuthority> authorities, MelvoTiaJwtPayload payload, String jwt) {
        // The name is a method reference, so the subject is read from the payload whenever the
        // name is asked for.
        return new MelvoTiaJwtAuthentication(authorities, payload::getSubject, payload, jwt);
    }
}
