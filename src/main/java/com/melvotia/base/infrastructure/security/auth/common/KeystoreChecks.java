package com.melvotia.base.infrastructure.security.auth.common;

/**
 * Validation group for keystore based credentials, used when a keystore alias is set.
 */
public @interface KeystoreChecks {}
