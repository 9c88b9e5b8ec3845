/*
 * Picks the validation group sequence for a CertificateCredential from its current values: a
 * non-blank alias selects KeystoreChecks, otherwise a set certificate location selects PemChecks.
 * The bean class is then always appended so default constraints, including the class-level
 * exclusivity check, still run.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class CertificateCredentialSequenceProvider
    implements DefaultGroupSequenceProvider<CertificateCredential> {

  @Override
  public List<Class<?>> getValidationGroups(CertificateCredential certificateCredential) {
    List<Class<?>> sequence = new LinkedList<>();
    // Apply groups based on the state of the object
    if (certificateCredential != null) {
      if (StringUtils.isNotBlank(certificateCredential.getKeystoreAlias())) {
        sequence.add(KeystoreChecks.class);
      } else if (certificateCredential.getCertificateLocation() != null) {
        sequence.add(PemChecks.class);
      }
    }
    // Groups run in list order and stop at the first group with violations, so the default group
    // runs only after the chosen group passes.
    sequence.add(CertificateCredential.class);
    return sequence;
  }
}
