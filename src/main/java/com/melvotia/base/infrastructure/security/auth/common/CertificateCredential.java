/*
 * Holds a certificate reference given either as a keystore alias or as a PEM resource; the
 * class-level check requires exactly one of them, and the sequence provider decides which
 * field-level group runs.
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
@KeystoreOrPemChecks(keystoreFields = "keystoreAlias", pemFields = "certificateLocation")
@GroupSequenceProvider(CertificateCredentialSequenceProvider.class)
public class CertificateCredential {

  /**
   * Runs only when the provider adds KeystoreChecks, which it does only for a non-blank alias.
   */
  @NotBlank(groups = KeystoreChecks.class)
  private String keystoreAlias;

  @NotNull(groups = PemChecks.class)
  private Resource certificateLocation;
}
