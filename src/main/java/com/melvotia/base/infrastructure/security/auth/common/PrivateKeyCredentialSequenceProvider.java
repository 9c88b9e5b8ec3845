/*
 * Builds the group sequence for a PrivateKeyCredential: a non-blank alias selects KeystoreChecks,
 * otherwise a set private key location selects PemChecks, and the bean's own class comes last for
 * the default constraints. A null bean or one with neither field gets the default group alone.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class PrivateKeyCredentialSequenceProvider
    implements DefaultGroupSequenceProvider<PrivateKeyCredential> {

  @Override
  public List<Class<?>> getValidationGroups(PrivateKeyCredential privateKeyCredential) {
    List<Class<?>> sequence = new LinkedList<>();
    // Apply groups based on the state of the object
    if (privateKeyCredential != null) {
      if (StringUtils.isNotBlank(privateKeyCredential.getKeystoreAlias())) {
        sequence.add(KeystoreChecks.class);
      } else if (privateKeyCredential.getPrivateKeyLocation() != null) {
        sequence.add(PemChecks.class);
      }
      // Evaluation stops at the first group with violations, so the default constraints, including
      // the class-level check, run only after the chosen group passes.
      sequence.add(privateKeyCredential.getClass());
    } else {
      sequence.add(PrivateKeyCredential.class);
    }

    return sequence;
  }
}
