/*
 * Tests JwtReader, which verifies a token against a supplied public key and maps its JSON payload
 * to the payload class named by the type claim. One test reads a user token and an api-key token.
 * The other sends malformed, unsigned, foreign-key, HMAC-signed, unknown-type and expired tokens,
 * and checks the problem code on each MelvoTiaJwtException.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.UserJwtPayload;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;

import org.junit.jupiter.api.Test;

class JwtReaderTest {

    /**
     * The key supplier returns the shared test public key, so only tokens signed with
     * TestTokens.KEYS verify.
     */
    private final JwtReader reader = new JwtReader(TestTokens.KEYS::getPublic, new ObjectMapper());

    @Test
    void readsVerifiedTokenIntoThePayloadClassOfItsType() throws Exception {
        var user = (UserJwtPayload) reader.getConfigServerJwtPayload(TestTokens.user("admin"));
        assertThat(user.getSubject()).isEqualTo("alice");
        assertThat(user.getRoles()).containsExactly("admin");

        String apiKey = TestTokens.sign(TestTokens.KEYS, TestTokens.payload("api-key", 60,
                ",\"tenant-id\":\"00000000-0000-0000-0000-0000000000a1\",\"api-key-type\":\"READ_ONLY\""));
        var payload = (ApiKeyJwtPayload) reader.getConfigServerJwtPayload(apiKey);
        assertThat(payload.getTenantId().toString()).isEqualTo("00000000-0000-0000-0000-0000000000a1");
        // The payload's type property carries the "type" claim value.
        assertThat(payload.getType()).isEqualTo("api-key");
    }

    @Test
    void refusesEachBadTokenWithItsProblemCode() throws Exception {
        // A PlainJWT has no signature at all.
        String unsigned = new PlainJWT(new JWTClaimsSet.Builder().subject("alice").build()).serialize();
        // A well-formed RS256 token from a different key pair is reported as INVALID, not as
        // INVALID_SIGNATURE.
        String otherKey = TestTokens.sign(TestTokens.newKeyPair(), TestTokens.payload("user", 60, ""));
        // An HS256 header and MAC signature stand for a token signed with the wrong algorithm
        // family, which the reader reports as INVALID_SIGNATURE.
        SignedJWT hmac = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().build());
        hmac.sign(new MACSigner(new byte[32]));

        assertProblem("not a token", JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID);
        assertProblem(unsigned, JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID);
        assertProblem(otherKey, JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID);
        assertProblem(hmac.serialize(), JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID_SIGNATURE);
        // A verified token with an unknown type claim fails payload mapping.
        assertProblem(TestTokens.sign(TestTokens.KEYS, TestTokens.payload("robot", 60, "")),
                JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID_PAYLOAD);
        // Expiry carries an AUTHORIZATION_ code, unlike the other failures here.
        assertProblem(TestTokens.sign(TestTokens.KEYS, TestTokens.payload("user", -10, "")),
                JwtProblemCodes.AUTHORIZATION_FAILED_JWT_EXPIRED);
    }

    /**
     * The thrown exception must be a MelvoTiaJwtException, and its problem code must match
     * exactly.
     */
    private void assertProblem(String token, JwtProblemCodes code) {
        assertThatThrownBy(() -> reader.getConfigServerJwtPayload(token))
                .isInstanceOfSatisfying(MelvoTiaJwtException.class, e -> assertThat(e.getProblemCode()).isEqualTo(code));
    }
}
