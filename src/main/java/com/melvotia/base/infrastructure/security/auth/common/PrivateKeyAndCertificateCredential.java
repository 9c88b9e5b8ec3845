/*
 * Holds a private key with its certificate, given either as a keystore alias or as two PEM
 * resources, plus an optional password. The class-level check requires exactly one form, and
 * either PEM location alone counts as the PEM form.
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
    pemFields = {"privateKeyLocation", "certificateLocation"})
@GroupSequenceProvider(PrivateKeyAndCertificateCredentialSequenceProvider.class)
public class PrivateKeyAndCertificateCredential {

  private String password;

  @NotBlank(groups = KeystoreChecks.class)
  private String keystoreAlias;

  @NotNull(groups = PemChecks.class)
  private Resource privateKeyLocation;

  // Checked only under PemChecks, which the provider selects when either location is set.
  @NotNull(groups = PemChecks.class)
  private Resource certificateLocation;
}
