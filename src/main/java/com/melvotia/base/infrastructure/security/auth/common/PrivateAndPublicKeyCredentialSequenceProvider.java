/*
 * Builds the group sequence for a PrivateAndPublicKeyCredential: a non-blank alias selects
 * KeystoreChecks, otherwise any set PEM location selects PemChecks, and the bean's class is
 * appended last to run default constraints. With neither set, only the default group runs, leaving
 * the class-level exclusivity check to report it.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.spi.group.DefaultGroupSequenceProvider;

public class PrivateAndPublicKeyCredentialSequenceProvider
    implements DefaultGroupSequenceProvider<PrivateAndPublicKeyCredential> {

  @Override
  public List<Class<?>> getValidationGroups(PrivateAndPublicKeyCredential privateAndPublicKeyCredential) {
    List<Class<?>> sequence = new LinkedList<>();
    // Apply groups based on the state of the object
    if (privateAndPublicKeyCredential != null) {
      if (StringUtils.isNotBlank(privateAndPublicKeyCredential.getKeystoreAlias())) {
        sequence.add(KeystoreChecks.class);
      } else if (privateAndPublicKeyCredential.getPrivateKeyLocation() != null
          || privateAndPublicKeyCredential.getPublicKeyLocation() != null) {
        sequence.add(PemChecks.class);
      }
      // Groups run in list order and stop at the first failing one, so the class-level check runs
      // only after the chosen group passes.
      sequence.add(privateAndPublicKeyCredential.getClass());
    } else {
      sequence.add(PrivateAndPublicKeyCredential.class);
    }

    return sequence;
  }
}
