/*
 * Runs a JWT servlet filter wired to a real provider chain: a ProviderManager wraps
 * TestJwtAuthenticationProvider, whose JwtReader verifies tokens against the public key of
 * TestTokens.KEYS. Each test sends one mock request through the filter. It then checks three
 * things: whether the mock chain was reached, what the security context holds, and what the
 * response carries. The security context is thread-bound state shared by all tests, so it is
 * cleared after each one.
 */
package com.melvotia.base.infrastructure.security.auth.jwt;

import static org.assertj.core.api.Assertions.assertThat;

import com.melvotia.server.base.domain.exception.ExceptionToProblemMapper;
import com.melvotia.server.base.domain.exception.Problem;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.Cookie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import tools.jackson.databind.json.JsonMapper;

class JwtAuthenticationFilterTest {

    /**
     * The message source has no messages registered, so problem texts cannot come from
     * translations here.
     */
    private final JwtAuthenticationFilter filter = new JwtAuthenticationFilter(
            new ProviderManager(new TestJwtAuthenticationProvider(new JwtReader(TestTokens.KEYS::getPublic, new ObjectMapper()))),
            new ExceptionToProblemMapper(new StaticMessageSource()), JsonMapper.builder().build());
    private final MockHttpServletResponse response = new MockHttpServletResponse();
    private final MockFilterChain chain = new MockFilterChain();

    @AfterEach
    void clearContext() {
        // SecurityContextHolder keeps the authentication per thread by default, so clearing it
        // stops one test's login from leaking into the next test's assertions.
        SecurityContextHolder.clearContext();
    }

    private MockHttpServletRequest request(String path) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        // The mock request leaves the servlet path empty unless it is set, so any path-based rule
        // in the filter would otherwise see no path.
        request.setServletPath(path);
        return request;
    }

    @Test
    void bearerTokenAuthenticatesTheRequest() throws Exception {
        MockHttpServletRequest request = request("/api/me");
        request.addHeader("Authorization", "Bearer " + TestTokens.user("admin"));

        filter.doFilter(request, response, chain);

        var authentication = SecurityContextHolder.getContext().getAuthentication();
        assertThat(authentication.isAuthenticated()).isTrue();
        // The name is "alice" because TestTokens.payload always writes that subject; the role
        // argument only fills the roles claim.
        assertThat(authentication.getName()).isEqualTo("alice");
        assertThat(AuthorityUtils.authorityListToSet(authentication.getAuthorities())).containsExactly("admin");
        // The chain received the very same request object, so the filter passed it on without
        // wrapping it.
        assertThat(chain.getRequest()).isSameAs(request);
    }

    @Test
    void requestWithoutTokenGoesOnAndUiPathIsRemembered() throws Exception {
        filter.doFilter(request("/ui/settings"), response, chain);

        assertThat(chain.getRequest()).isNotNull();
        assertThat(SecurityContextHolder.getContext().getAuthentication()).isNull();
        // With no token, the filter still lets a /ui request through and records its servlet path
        // in a cookie.
        assertThat(response.getCookie("melvotia-url-before-auth").getValue()).isEqualTo("/ui/settings");
    }

    @Test
    void whitelistedPathPassesWithoutReadingTheToken() throws Exception {
        MockHttpServletRequest request = request("/actuator/health");
        // "broken" is not a parseable token, so reaching the chain with status 200 shows the
        // filter never read it on this path.
        request.addHeader("Authorization", "Bearer broken");

        filter.doFilter(request, response, chain);

        assertThat(chain.getRequest()).isSameAs(request);
        assertThat(response.getStatus()).isEqualTo(200);
    }

    @Test
    void expiredCookieTokenGetsProblemDocument() throws Exception {
        MockHttpServletRequest request = request("/api/public/info");
        // A validity of -5 seconds puts exp before iat, so the token is already expired; it
        // arrives as a cookie rather than a header.
        request.setCookies(new Cookie("melvotia-jwt-auth", TestTokens.sign(TestTokens.KEYS, TestTokens.payload("user", -5, ""))));

        filter.doFilter(request, response, chain);

        // A null chain request means the chain was never called.
        assertThat(chain.getRequest()).isNull();
        assertThat(response.getStatus()).isEqualTo(403);
        assertThat(response.getHeader("Content-Type")).isEqualTo("application/problem+json");
        // The filter stores the Problem as a request attribute, and its UUID must match the one
        // written into the JSON body.
        var problem = (Problem) request.getAttribute("melvotia.problem");
        assertThat(response.getContentAsString()).contains("\"problemCode\":\"AUTHORIZATION_FAILED_JWT_EXPIRED\"",
                "\"problemUuid\":\"" + problem.getProblemUuid() + "\"");
    }

    @Test
    void otherAuthenticationFailureGetsPlainForbidden() throws Exception {
        MockHttpServletRequest request = request("/api/config");
        // A valid api-key token makes TestJwtAuthenticationProvider throw DisabledException, which
        // is a failure without a JWT problem code.
        request.addHeader("Authorization", "Bearer " + TestTokens.sign(TestTokens.KEYS, TestTokens.payload("api-key", 60, "")));

        filter.doFilter(request, response, chain);

        assertThat(chain.getRequest()).isNull();
        assertThat(response.getStatus()).isEqualTo(403);
        // The error message joins a fixed prefix with the DisabledException message, and no
        // problem document is written.
        assertThat(response.getErrorMessage()).isEqualTo("Authentication Failed: API key disabled");
    }
}
