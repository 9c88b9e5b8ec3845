package com.melvotia.server.base.domain.security.authoritiy;

import lombok.Value;

import org.springframework.security.core.GrantedAuthority;

/**
 * A data access role such as "access_&lt;tenant&gt;_cg_all"; two with the same name are equal.
 */
@Value
public class DataRoleGrantedAuthority implements GrantedAuthority {
    String authority;
}
