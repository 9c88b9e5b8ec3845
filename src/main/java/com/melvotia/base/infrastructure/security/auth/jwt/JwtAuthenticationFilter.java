/*
 * Servlet filter that authenticates each request once from a JWT. The token is taken from a Bearer
 * Authorization header or, if that is absent, from the cookie named JWT_COOKIE_NAME. The token is
 * wrapped in a MelvoTiaJwtAuthentication and passed to the AuthenticationManager, and the returned
 * Authentication is stored in the SecurityContextHolder. Whitelisted paths skip token handling
 * entirely. A request with no token, or one whose authentication fails, gets its URI saved in a
 * short-lived cookie if that URI contains "ui/". A failed authentication ends the request with a
 * 403, while every other case continues down the filter chain.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.COOKIE_URL_BEFORE_AUTH;
import static com.melvotia.base.infrastructure.security.auth.jwt.JwtConfigProperties.JWT_COOKIE_NAME;

import com.melvotia.base.infrastructure.security.SendErrorUtil;
import com.melvotia.server.base.domain.exception.MelvoTiaException;
import com.melvotia.server.base.domain.exception.ExceptionToProblemMapper;

import jakarta.annotation.Nonnull;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

import tools.jackson.databind.json.JsonMapper;

/**
 * This filter checks if a JWT is present in the request and, if so, authenticates the request with it.
 */

@RequiredArgsConstructor
@Slf4j
public class JwtAuthenticationFilter extends OncePerRequestFilter {


    /**
     * These entries are matched by substring containment against the servlet path, not as
     * prefixes. So "/assets" also matches "/x/assets/y", and "/login" also matches "/loginpage".
     */
    private static final List<String> WHITELIST_PATHS = Arrays.asList(
                "/login",
                "/logout",
                "/logout_done",
                "/error",
                "/.well-known/",
                "/actuator/info",
                "/actuator/health",
                "/actuator/prometheus",
                "/favicon",
                "/assets",
                "/setup"
    );

    private final AuthenticationManager authenticationManager;
    /**
     * Turns a MelvoTiaException into a problem object that carries a code and UUID. The JsonMapper
     * then serialises that object as the 403 body.
     */
    private final ExceptionToProblemMapper exceptionToProblemMapper;
    private final JsonMapper jsonMapper;

    @Override
    protected void doFilterInternal(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull FilterChain filterChain) throws ServletException, IOException {


        // Only URIs containing "ui/" are remembered for later. Setting the value to null makes
        // saveUrlBeforeAuthentication do nothing.
        var requestUrl = request.getRequestURI();
        if (!requestUrl.contains("ui/")) {
            requestUrl = null;
        }

        String jwtToken = resolveToken(request);

        // Ignore whitelisted paths
        if (WHITELIST_PATHS.stream().anyMatch(w -> request.getServletPath().contains(w))) {
            log.trace("Ignore request filtering for assets");
        }
        // Check if token is present. If not, leave request unauthenticated
        else if (StringUtils.isEmpty(jwtToken)) {
            log.debug("Skip JWT authentication, no token present");

            // With no token the request is not rejected here. It continues unauthenticated, and
            // later security rules decide whether it may proceed.
            saveUrlBeforeAuthentication(response, requestUrl);
        }
        // Token exists. Now do the authentication
        else {
            log.debug("Bearer token found. Authenticate.");
            // The raw token travels as the unauthenticated input. The provider reads it back
            // through getCredentials.
            MelvoTiaJwtAuthentication jwtOnlyPrincipal = new MelvoTiaJwtAuthentication(jwtToken);

            try {
                // The MelvoTiaException handler is listed before the generic Exception handler, so
                // domain failures get a problem+json body instead of the plain message.
                Authentication auth = authenticationManager.authenticate(jwtOnlyPrincipal);

                SecurityContextHolder.getContext().setAuthentication(auth);
                log.debug("Request authenticated: '{}'. Path: {}", auth.getName(), request.getRequestURI());
            } catch (MelvoTiaException e) {
                var problem = exceptionToProblemMapper.convert(e, request.getLocale());
                log.info("Send unauthorized error code. ProblemCode: {}, ProblemUuid: {}", problem.getProblemCode(), problem.getProblemUuid());

                request.setAttribute("melvotia.problem", problem);

                saveUrlBeforeAuthentication(response, requestUrl);

                // The content type is set before sendError writes the serialised problem as the
                // response body.
                response.setHeader("Content-Type", "application/problem+json");
                var message = jsonMapper.writeValueAsString(problem);

                SendErrorUtil.sendError(request, response, HttpServletResponse.SC_FORBIDDEN, message);
                // Returning here skips filterChain.doFilter, so no later filter or handler sees a
                // request that failed authentication.
                return;
            } catch (Exception e) {
                // Unlike the domain-exception branch, this one does not save the pre-auth URL. The
                // body is plain text built from the exception message.
                log.debug("Request authentication failed");
                SendErrorUtil.sendError(request, response, HttpServletResponse.SC_FORBIDDEN, "Authentication Failed: " + e.getMessage());
                return;
            }

        }

        // Reached for whitelisted requests, requests without a token, and successfully
        // authenticated requests.
        filterChain.doFilter(request, response);
    }

    /**
     * The cookie has path "/" so every path receives it, and a 60-second lifetime so it expires
     * soon after login. HttpOnly keeps page scripts from reading it.
     */
    private void saveUrlBeforeAuthentication(@Nonnull HttpServletResponse response, String requestUrl) {
        if (requestUrl != null) {
            var cookie = new Cookie(COOKIE_URL_BEFORE_AUTH, requestUrl);
            cookie.setPath("/");
            cookie.setMaxAge(60); // Set cookie expiration to 1 minute
            cookie.setHttpOnly(true); // Set the cookie to be HttpOnly
            response.addCookie(cookie);
        }
    }

    /**
     * The header takes precedence over the cookie. "Bearer " is 7 characters, so "Bearer abc"
     * yields "abc". A header of just "Bearer " yields an empty string, which the filter treats as
     * no token. Returns null when neither source is present.
     */
    String resolveToken(HttpServletRequest request) {
        String bearerToken = request.getHeader("Authorization");

        // Check for Bearer authorization header and extract token
        if (bearerToken != null && bearerToken.startsWith("Bearer ")) {
            log.trace("Authorization using Bearer JWT");
            return bearerToken.substring(7);
        }

        // Check if there is an auth cookie with JWT
        var authenticationCookie = getAuthenticationCookie(request);
        if (authenticationCookie.isPresent()) {
            log.trace("Authorization using Cookie {}", JWT_COOKIE_NAME);
            return authenticationCookie.get().getValue();
        }

        return null;
    }

    /**
     * getCookies can return null when the request has no cookies, and ArrayUtils.isNotEmpty covers
     * both null and empty arrays. If several cookies share the name, the first one wins.
     */
    private Optional<Cookie> getAuthenticationCookie(HttpServletRequest request) {
        return ArrayUtils.isNotEmpty(request.getCookies()) ?
                Stream.of(request.getCookies()).filter(c -> JWT_COOKIE_NAME.equals(c.getName())).findFirst() :
                Optional.empty();
    }
}
