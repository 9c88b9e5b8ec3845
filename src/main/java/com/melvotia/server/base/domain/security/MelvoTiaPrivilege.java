package com.melvotia.server.base.domain.security;

/**
 * Privileges that are checked on their own, apart from any tenant data.
 */
public enum MelvoTiaPrivilege {
    SYSTEM_ADMINISTRATION, USER_ADMINISTRATION
}
