/*
 * Implements the class-level KeystoreOrPemChecks constraint: it reads the property names listed in
 * the annotation through a Spring BeanWrapper and accepts the bean only when values are present on
 * exactly one side, PEM or keystore. initialize stores the annotation that isValid relies on, so
 * it must run first. On failure the default violation is replaced by one built from the
 * annotation's message, with both field lists exposed as expression variables.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Optional;
import java.util.stream.Stream;

import org.hibernate.validator.constraintvalidation.HibernateConstraintValidatorContext;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public class KeystoreOrPemChecksValidator
    implements ConstraintValidator<KeystoreOrPemChecks, Object> {

  /**
   * Set once in initialize and read on every isValid call; it supplies the field names and the
   * message.
   */
  private KeystoreOrPemChecks annotation;

  @Override
  public void initialize(KeystoreOrPemChecks annotation) {
    this.annotation = annotation;
  }

  @Override
  public boolean isValid(Object value, ConstraintValidatorContext context) {
    // The names come from the annotation, so one that is not a readable property makes
    // getPropertyValue throw a Spring beans exception instead of returning false.
    BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(value);
    if (onlyOneGroupPresent(wrapper)) {
      return true;
    }
    setValidationErrorMessage(context, annotation.message());
    return false;
  }

  private boolean onlyOneGroupPresent(BeanWrapper wrapper) {
    String[] pemFields = annotation.pemFields();
    String[] keystoreFields = annotation.keystoreFields();

    boolean pemMatches = Stream.of(pemFields).anyMatch(f -> isFieldPresent(wrapper, f));
    boolean keystoreMatches = Stream.of(keystoreFields).anyMatch(f -> isFieldPresent(wrapper, f));
    // Exclusive or: true only when one side has a value. Example: privateKeyLocation set and
    // keystoreAlias null gives true ^ false = true; both set, or neither, gives false.
    return pemMatches ^ keystoreMatches;
  }

  private boolean isFieldPresent(BeanWrapper beanWrapper, String field) {
    Object o = beanWrapper.getPropertyValue(field);
    // A field counts as present when non-null and, for an Optional, not empty; an empty String
    // counts as present here, unlike the blank test in the sequence providers.
    return o != null && detectOptionalValue(o);
  }

  private boolean detectOptionalValue(Object o) {
    if (o instanceof Optional) {
      return ((Optional<?>) o).isPresent();
    }
    return true;
  }

  private void setValidationErrorMessage(ConstraintValidatorContext context, String message) {
    // Drops the default violation so only the one built below is reported, with pemFields and
    // keystoreFields usable in the message template as comma-joined names.
    context.disableDefaultConstraintViolation();
    context
        .unwrap(HibernateConstraintValidatorContext.class)
        .addExpressionVariable("pemFields", String.join(",", annotation.pemFields()))
        .addExpressionVariable("keystoreFields", String.join(",", annotation.keystoreFields()))
        .buildConstraintViolationWithTemplate(message)
        .addConstraintViolation();
  }
}
