package com.melvotia.base.infrastructure.security.auth.jwt;

import java.security.PublicKey;

/**
 * Supplies the public key that JwtReader verifies token signatures with; the application provides
 * it from its own key store.
 */
public interface JwtPublicKeyRepository {
    PublicKey getPublicKey();
}
