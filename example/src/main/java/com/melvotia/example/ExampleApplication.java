/*
 * Wires the example service onto the security library. It loads the RSA public key that verifies
 * tokens and builds a stateless filter chain, placing the JWT filter before
 * UsernamePasswordAuthenticationFilter. It also supplies a requester provider and a permission
 * cache. The requester provider reads the current authentication back from the security context,
 * and the cache stores each result under the requester and the check.
 */
package com.melvotia.example;

import com.melvotia.base.infrastructure.security.auth.common.PublicKeyCredential;
import com.melvotia.base.infrastructure.security.auth.jwt.JwtAuthenticationFilter;
import com.melvotia.base.infrastructure.security.auth.jwt.JwtPublicKeyRepository;
import com.melvotia.base.infrastructure.security.auth.jwt.JwtReader;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.ApiKeyJwtPayload;
import com.melvotia.base.infrastructure.security.auth.jwt.payload.model.UserJwtPayload;
import com.melvotia.base.infrastructure.security.permission.PermissionCache;
import com.melvotia.base.infrastructure.security.permission.PermissionRequester;
import com.melvotia.base.infrastructure.security.permission.PermissionRequesterProvider;
import com.melvotia.server.base.domain.exception.ExceptionToProblemMapper;
import com.melvotia.server.base.domain.security.PermissionResult;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import tools.jackson.databind.json.JsonMapper;

/**
 * The caller's part of the security library: it supplies the key, the mappers, the requester, the
 * cache and the calculator, and puts the JWT filter into the security filter chain.
 */
@SpringBootApplication(scanBasePackages = {"com.melvotia.example", "com.melvotia.base.infrastructure.security"})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    // Binds the properties under example.jwt onto a fresh credential, so the key location comes
    // from configuration.
    @Bean
    @ConfigurationProperties("example.jwt")
    PublicKeyCredential jwtPublicKeyCredential() {
        return new PublicKeyCredential();
    }

    @Bean
    JwtPublicKeyRepository jwtPublicKeyRepository(PublicKeyCredential credential) throws Exception {
        // Reads the key once, while the bean is created; a read or parse failure throws, and this
        // bean is not created.
        String pem = credential.getPublicKeyLocation().getContentAsString(StandardCharsets.US_ASCII);
        // Removes the BEGIN and END armour lines. The MIME decoder then skips the remaining line
        // breaks, which leaves the DER bytes.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        // The bytes must be an X.509 SubjectPublicKeyInfo that holds an RSA key; any other key
        // type or encoding fails here.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        // Each call returns the same key object, so a new key file takes effect only after a
        // restart.
        return () -> publicKey;
    }

    // This is the com.fasterxml mapper. The JsonMapper that the filter chain asks for is in the
    // tools.jackson package, so this bean does not fill that parameter.
    @Bean
    ObjectMapper objectMapper() {
        return new ObjectMapper();
    }

    @Bean
    ExceptionToProblemMapper exceptionToProblemMapper(MessageSource messageSource) {
        return new ExceptionToProblemMapper(messageSource);
    }

    // With CSRF off and no session, each request must carry its own credentials. Every path
    // outside the permit list needs an authentication.
    @Bean
    SecurityFilterChain securityFilterChain(HttpSecurity http, JwtReader jwtReader, ExceptionToProblemMapper mapper, JsonMapper jsonMapper) {
        // The ProviderManager holds only the example provider, so the filter's tokens are
        // authenticated by that provider alone.
        var jwtFilter = new JwtAuthenticationFilter(new ProviderManager(new ExampleJwtAuthenticationProvider(jwtReader)), mapper, jsonMapper);
        return http
                .csrf(csrf -> csrf.disable())
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(requests -> requests
                        .requestMatchers("/login", "/logout", "/logout_done", "/error", "/.well-known/**", "/actuator/info",
                                "/actuator/health", "/actuator/prometheus", "/favicon*", "/assets/**", "/setup/**").permitAll()
                        .anyRequest().authenticated())
                .addFilterBefore(jwtFilter, UsernamePasswordAuthenticationFilter.class)
                .build();
    }

    @Bean
    PermissionRequesterProvider permissionRequesterProvider() {
        // The lambda runs on each call, so it sees the authentication of the current request's
        // thread, not the one present when the bean was made.
        return () -> {
            var authentication = SecurityContextHolder.getContext().getAuthentication();
            // The type of the details picks the requester type, and any other details count as
            // SIMULATION. A null authentication, or null details with no case null in the switch,
            // ends in a NullPointerException.
            var type = switch (authentication.getDetails()) {
                case UserJwtPayload user -> PermissionRequester.Type.USER;
                case ApiKeyJwtPayload apiKey -> PermissionRequester.Type.API_KEY;
                default -> PermissionRequester.Type.SIMULATION;
            };
            return new PermissionRequester(type, authentication.getName(), authentication.getAuthorities());
        };
    }

    @Bean
    PermissionCache permissionCache() {
        // One map is shared by all requesters. For requester key K and check C, the entry is
        // stored under "K|C". Nothing here removes an entry.
        Map<String, PermissionResult> results = new ConcurrentHashMap<>();
        return new PermissionCache() {
            @Override
            public PermissionResult get(PermissionRequester permissionRequester, String check) {
                // A miss returns null.
                return results.get(permissionRequester.getKey() + "|" + check);
            }

            @Override
            public void put(PermissionRequester permissionRequester, String check, PermissionResult permissionResult) {
                // ConcurrentHashMap rejects a null result with a NullPointerException. A later put
                // for the same key replaces the earlier result.
                results.put(permissionRequester.getKey() + "|" + check, permissionResult);
            }
        };
    }
}
