/*
 * Identifies who is asking for a permission: its kind, an identifier and the authorities the
 * calculator evaluates.
 */
package com.melvotia.base.infrastructure.security.permission;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

public record PermissionRequester(PermissionRequester.Type type, String identification, Collection<? extends GrantedAuthority> grantedAuthorities) {

    /**
     * Joins type name and identification with "#", e.g. USER with identification "x" gives
     * "USER#x"; authorities are not part of it.
     */
    public String getKey() {
        return type() +
                "#" +
                identification();
    }

    public enum Type {
        API_KEY, USER, SIMULATION
    }
}
