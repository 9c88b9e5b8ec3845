/*
 * Holds a public key's location as a Spring Resource, with Lombok-generated accessors, for Bean
 * Validation.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

import org.springframework.core.io.Resource;
import org.springframework.validation.annotation.Validated;

@Validated
@Data
public class PublicKeyCredential {

    /**
     * Null is rejected only when validating with the PemChecks group, not the default group.
     */
    @NotNull(groups = PemChecks.class)
    private Resource publicKeyLocation;
}
