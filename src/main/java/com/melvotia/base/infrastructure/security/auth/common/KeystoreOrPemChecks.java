/*
 * Class-level constraint: exactly one of the two forms, the PEM fields or the keystore fields,
 * must hold a value. Checked by KeystoreOrPemChecksValidator.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = KeystoreOrPemChecksValidator.class)
public @interface KeystoreOrPemChecks {

  /**
   * {pemFields} and {keystoreFields} stand for the annotation's own lists; Hibernate Validator
   * fills such parameters before any expression, so the validator's same-named expression
   * variables never reach a message.
   */
  String message() default "Exactly one of {pemFields} or {keystoreFields} must be set";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  String[] keystoreFields();

  String[] pemFields();
}
