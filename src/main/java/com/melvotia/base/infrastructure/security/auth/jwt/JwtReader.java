/*
 * Turns a compact JWT string into a checked payload object in four steps: parse it, require the
 * signed form, verify the signature with the public key from the repository, deserialize the
 * payload JSON with Jackson, then reject it if it has expired. Each failing step throws a
 * MelvoTiaJwtException with its own problem code. The signature is verified before the payload is
 * read, so the claims, expiry included, are only inspected once the token is authentic.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import static com.melvotia.base.infrastructure.security.auth.jwt.JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID_PAYLOAD;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtProblemCodes.AUTHENTICATION_FAILED_JWT_INVALID_SIGNATURE;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtProblemCodes.AUTHORIZATION_FAILED_JWT_EXPIRED;

import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.MelvoTiaJwtPayload;
import com.melvotia.server.base.domain.exception.MelvoTiaException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.factories.DefaultJWSVerifierFactory;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.text.ParseException;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Slf4j
public class JwtReader {
    /**
     * This field is initialized inline, so the Lombok-generated constructor takes only the two
     * fields below it.
     */
    private final DefaultJWSVerifierFactory jwsVerifierFactory = new DefaultJWSVerifierFactory();
    private final JwtPublicKeyRepository jwtPublicKeyRepository;
    private final ObjectMapper objectMapper;

    /**
     * The steps must keep this order, because the expiry check needs the payload that extraction
     * produces.
     */
    public MelvoTiaJwtPayload getConfigServerJwtPayload(String jwtString) {
        SignedJWT signedJwt = getSignedJwt(jwtString);
        verifySignedJwt(signedJwt);
        MelvoTiaJwtPayload payload = extractPayload(signedJwt);
        verifyValidity(payload);
        return payload;
    }

    SignedJWT getSignedJwt(String jwtString) {
        JWT parsedJwt;
        try {
            parsedJwt = JWTParser.parse(jwtString);
        } catch (ParseException e) {
            throw new MelvoTiaJwtException(AUTHENTICATION_FAILED_JWT_INVALID, e);
        }

        // Unsecured or encrypted JWTs parse without error but are turned away here, because only a
        // signed token can be verified.
        if (!(parsedJwt instanceof SignedJWT)) {
            throw new MelvoTiaJwtException(AUTHENTICATION_FAILED_JWT_INVALID, MelvoTiaException.arr(),
                    "The passed JWT is of type '{}' instead of '{}'",
                    parsedJwt.getClass(), SignedJWT.class);
        }
        return (SignedJWT) parsedJwt;
    }

    void verifySignedJwt(SignedJWT signedJwt) {
        try {
            // The factory picks a verifier from the header's algorithm and the repository's key. A
            // JOSEException from this call or from verify is reported with the invalid-signature
            // code.
            JWSVerifier jwsVerifier = jwsVerifierFactory.createJWSVerifier(signedJwt.getHeader(), jwtPublicKeyRepository.getPublicKey());
            boolean validJwt = signedJwt.verify(jwsVerifier);
            // A verifier that returns false (the signature does not match) gets the general
            // invalid code, not the signature code.
            if (!validJwt) {
                throw new MelvoTiaJwtException(AUTHENTICATION_FAILED_JWT_INVALID);
            }
        } catch (JOSEException e) {
            throw new MelvoTiaJwtException(AUTHENTICATION_FAILED_JWT_INVALID_SIGNATURE, e);
        }
    }

    MelvoTiaJwtPayload extractPayload(JOSEObject jwt) {
        // The payload is rendered as its JSON text before Jackson maps it onto the payload model.
        String payload = jwt.getPayload().toString();
        try {
            MelvoTiaJwtPayload melvoTiaJwtPayload = objectMapper.readValue(payload, MelvoTiaJwtPayload.class);
            log.debug("Deserialized JWT Payload to '{}'", melvoTiaJwtPayload.getClass());
            return melvoTiaJwtPayload;
        } catch (IOException e) {
            // The raw payload is logged only on failure, and the Jackson error is kept as the
            // cause.
            log.info("Could not deserialize payload '{}'", payload);
            throw new MelvoTiaJwtException(AUTHENTICATION_FAILED_JWT_INVALID_PAYLOAD, e);
        }
    }

    private void verifyValidity(MelvoTiaJwtPayload payload) {
        long now = Instant.now().getEpochSecond();
        // Both values are epoch seconds, and a token whose expiry equals now still passes. For
        // example, expiry 1000 and now 1030 give 30 seconds overdue, which is passed to the
        // exception.
        if (payload.getExpirationTime() < now) {
            long seconds = now - payload.getExpirationTime();
            throw new MelvoTiaJwtException(AUTHORIZATION_FAILED_JWT_EXPIRED, seconds);
        }
    }

}
