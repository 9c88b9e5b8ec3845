/*
 * Holds a private key given either as a keystore alias or as a single PEM resource, with an
 * optional password. The class-level check requires exactly one of the two, and the sequence
 * provider picks the matching field-level group.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.group.GroupSequenceProvider;
import org.springframework.core.io.Resource;
import org.springframework.validation.annotation.Validated;

@Data
@Validated
@KeystoreOrPemChecks(
    keystoreFields = "keystoreAlias",
    pemFields = {"privateKeyLocation"})
@GroupSequenceProvider(PrivateKeyCredentialSequenceProvider.class)
public class PrivateKeyCredential {

  private String password;

  // Active only under KeystoreChecks, added only for a non-blank alias.
  @NotBlank(groups = KeystoreChecks.class)
  private String keystoreAlias;

  @NotNull(groups = PemChecks.class)
  private Resource privateKeyLocation;
}
