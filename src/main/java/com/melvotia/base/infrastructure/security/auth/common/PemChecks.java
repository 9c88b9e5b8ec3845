package com.melvotia.base.infrastructure.security.auth.common;

/**
 * Validation group for PEM based credentials, used only when no keystore alias is set.
 */
public @interface PemChecks {}
