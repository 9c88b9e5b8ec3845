/*
 * Spring Security authentication token that carries the raw JWT payload as its credentials. The
 * one-argument constructor builds a token with no authorities and no principal. The four-argument
 * one adds authorities, a principal and details.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.AuthenticatedPrincipal;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;

@Getter
@EqualsAndHashCode(callSuper = true)
public class MelvoTiaJwtAuthentication extends AbstractAuthenticationToken {

    private final String jwtPayload;

    /**
     * Holds the principal as logged in the authentication context
     */
    private final transient AuthenticatedPrincipal principal;

    public MelvoTiaJwtAuthentication(final String jwtPayload) {
        super(AuthorityUtils.NO_AUTHORITIES);
        this.jwtPayload = jwtPayload;
        // With a null principal, getPrincipal returns null for tokens built this way.
        this.principal = null;
    }

    public MelvoTiaJwtAuthentication(Collection<GrantedAuthority> authorities, AuthenticatedPrincipal principal, Object principalDetails, String jwtPayload) {
        super(authorities);
        this.jwtPayload = jwtPayload;
        this.principal = principal;
        // Details are kept by the base token through setDetails, not in a field of this class.
        setDetails(principalDetails);
    }

    @Override
    public Object getCredentials() {
        return getJwtPayload();
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}
