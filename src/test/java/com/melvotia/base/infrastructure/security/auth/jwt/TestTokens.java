/*
 * Makes RSA key pairs and RS256-signed compact JWS strings from raw JSON text. payload writes the
 * claims JSON, sign signs whatever text it gets, and user combines the two with a roles claim
 * under the shared KEYS pair. The reader tests verify against that same pair.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSASigner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;

/**
 * RSA keys and RS256-signed tokens for the tests, made as the server makes them.
 */
final class TestTokens {
    /**
     * A single pair is created when the class loads and is shared by every test, so signing and
     * verification agree.
     */
    static final KeyPair KEYS = newKeyPair();

    private TestTokens() {
    }

    static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes unchecked so the static field initializer can call
            // this method.
            throw new IllegalStateException(e);
        }
    }

    static String sign(KeyPair keys, String payloadJson) throws Exception {
        // The payload text is signed as given, with no validation, so tests can sign unknown types
        // or expired claims.
        JWSObject jws = new JWSObject(new JWSHeader(JWSAlgorithm.RS256), new Payload(payloadJson));
        jws.sign(new RSASSASigner(keys.getPrivate()));
        return jws.serialize();
    }

    /** A payload of the given type and extra claims, valid for the given seconds from now. */
    static String payload(String type, long validSeconds, String claims) {
        // The time is in epoch seconds; for example, validSeconds -5 makes exp five seconds
        // earlier than iat.
        long now = Instant.now().getEpochSecond();
        // The claims text is spliced in raw after sub, so it must begin with a comma to keep the
        // JSON valid.
        return "{\"type\":\"" + type + "\",\"iss\":\"test\",\"iat\":" + now + ",\"exp\":" + (now + validSeconds)
                + ",\"sub\":\"alice\"" + claims + "}";
    }

    static String user(String... roles) throws Exception {
        // user("admin", "ops") yields the claim "roles":["admin","ops"], because the roles are
        // joined with quote-comma-quote inside the outer quotes.
        return sign(KEYS, payload("user", 60, ",\"roles\":[\"" + String.join("\",\"", roles) + "\"]"));
    }
}
