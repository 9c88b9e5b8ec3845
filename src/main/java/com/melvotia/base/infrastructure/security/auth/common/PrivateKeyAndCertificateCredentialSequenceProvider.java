/*
 * Builds the group sequence for a PrivateKeyAndCertificateCredential: a non-blank alias selects
 * KeystoreChecks, otherwise any set PEM location selects PemChecks, and the bean's class is
 * appended last for the default constraints. With neither set, only the default group runs and the
 * class-level exclusivity check reports it.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class PrivateKeyAndCertificateCredentialSequenceProvider
    implements DefaultGroupSequenceProvider<PrivateKeyAndCertificateCredential> {

  @Override
  public List<Class<?>> getValidationGroups(PrivateKeyAndCertificateCredential privateKeyAndCertificateCredential) {
    List<Class<?>> sequence = new LinkedList<>();
    // Apply groups based on the state of the object
    if (privateKeyAndCertificateCredential != null) {
      if (StringUtils.isNotBlank(privateKeyAndCertificateCredential.getKeystoreAlias())) {
        sequence.add(KeystoreChecks.class);
      } else if (privateKeyAndCertificateCredential.getPrivateKeyLocation() != null
          || privateKeyAndCertificateCredential.getCertificateLocation() != null) {
        sequence.add(PemChecks.class);
      }
      // Placed after the chosen group; since evaluation stops at the first failing group, the
      // default constraints run only once that group passes.
      sequence.add(privateKeyAndCertificateCredential.getClass());
    } else {
      sequence.add(PrivateKeyAndCertificateCredential.class);
    }

    return sequence;
  }
}
