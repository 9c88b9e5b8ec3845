/*
 * Supplies JwtAuthenticationProvider's three principal hooks, one per payload class, so tests can
 * drive the base provider's token handling toward fixed outcomes.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.AuthoritiesJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.UserJwtPayload;

import org.springframework.security.authentication.DisabledException;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * The caller's part: user roles become authorities, and API keys are refused as disabled.
 */
class TestJwtAuthenticationProvider extends JwtAuthenticationProvider {

    TestJwtAuthenticationProvider(JwtReader jwtReader) {
        super(jwtReader);
    }

    @Override
    protected MelvoTiaJwtAuthentication createUserPrincipal(UserJwtPayload payload, String jwt) {
        // Authorities come from the roles claim, and the name is read lazily from the subject
        // through a method reference; the payload and the raw token travel with it.
        return new MelvoTiaJwtAuthentication(AuthorityUtils.createAuthorityList(payload.getRoles()), payload::getSubject, payload, jwt);
    }

    @Override
    protected MelvoTiaJwtAuthentication createApiKeyPrincipal(ApiKeyJwtPayload apiKeyJwtPayload, String jwt) {
        // This message reappears in the filter test's expected error message.
        throw new DisabledException("API key disabled");
    }

    @Override
    protected MelvoTiaJwtAuthentication createAuthoritiesPrincipal(AuthoritiesJwtPayload authoritiesPayload, String jwt) {
        // No outcome is defined for authorities tokens; reaching this method fails the calling
        // test.
        throw new UnsupportedOperationException();
    }
}
