/*
 * Validates the key credential classes with the default Bean Validation validator. Together the
 * tests show four things. Exactly one of the PEM form and the keystore form must be given. Each
 * class names its own fields in the message. A PEM form missing one of its paired files is
 * reported on that file, with no class-level message added.
 */
package com.melvotia.base.infrastructure.security.auth.common;

import static org.assertj.core.api.Assertions.assertThat;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

class CredentialValidationTest {

    /**
     * An empty in-memory resource; only its presence matters, since nothing here reads it.
     */
    private static final Resource PEM = new ByteArrayResource(new byte[0]);

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * Collects violation messages into a set, so identical messages merge. With no groups given,
     * the Default group is validated.
     */
    private Set<String> messages(Object credential, Class<?>... groups) {
        return validator.validate(credential, groups).stream().map(ConstraintViolation::getMessage)
                .collect(java.util.stream.Collectors.toSet());
    }

    @Test
    void exactlyOneFormIsAccepted() {
        var pem = new PrivateKeyCredential();
        pem.setPrivateKeyLocation(PEM);
        var keystore = new PrivateKeyCredential();
        keystore.setKeystoreAlias("jwt");
        var both = new PrivateKeyCredential();
        both.setKeystoreAlias("jwt");
        both.setPrivateKeyLocation(PEM);

        assertThat(messages(pem)).isEmpty();
        assertThat(messages(keystore)).isEmpty();
        // Both forms set and no form set give the same message, whose fields appear as the
        // bracketed lists from the annotation.
        assertThat(messages(both)).containsExactly("Exactly one of [privateKeyLocation] or [keystoreAlias] must be set");
        assertThat(messages(new PrivateKeyCredential())).containsExactly("Exactly one of [privateKeyLocation] or [keystoreAlias] must be set");
    }

    @Test
    void eachCredentialNamesItsOwnFieldsWhenNoFormIsGiven() {
        // The message lists the PEM fields in the order each class declares them.
        assertThat(messages(new PrivateAndPublicKeyCredential()))
                .containsExactly("Exactly one of [privateKeyLocation, publicKeyLocation] or [keystoreAlias] must be set");
        assertThat(messages(new PrivateKeyAndCertificateCredential()))
                .containsExactly("Exactly one of [privateKeyLocation, certificateLocation] or [keystoreAlias] must be set");
        assertThat(messages(new CertificateCredential()))
                .containsExactly("Exactly one of [certificateLocation] or [keystoreAlias] must be set");
    }

    @Test
    void pemChecksRunBeforeTheClassLevelCheck() {
        var halfPem = new PrivateAndPublicKeyCredential();
        halfPem.setPrivateKeyLocation(PEM);
        // A blank alias sits alongside half a PEM form.
        halfPem.setKeystoreAlias(" ");

        var violations = validator.validate(halfPem);

        // The only violation is on publicKeyLocation; no class-level message appears, which fits
        // the test's name.
        assertThat(violations).singleElement()
                .satisfies(v -> assertThat(v.getPropertyPath().toString()).isEqualTo("publicKeyLocation"));
        // With only the PemChecks group, an empty PublicKeyCredential yields exactly one
        // violation.
        assertThat(messages(new PublicKeyCredential(), PemChecks.class)).hasSize(1);

        var publicKeyOnly = new PrivateAndPublicKeyCredential();
        publicKeyOnly.setPublicKeyLocation(PEM);
        var certificateOnly = new PrivateKeyAndCertificateCredential();
        certificateOnly.setCertificateLocation(PEM);
        // Either file alone makes privateKeyLocation the only violation, whichever partner is
        // present.
        assertThat(validator.validate(publicKeyOnly)).singleElement()
                .satisfies(v -> assertThat(v.getPropertyPath().toString()).isEqualTo("privateKeyLocation"));
        assertThat(validator.validate(certificateOnly)).singleElement()
                .satisfies(v -> assertThat(v.getPropertyPath().toString()).isEqualTo("privateKeyLocation"));
    }
}
