/*
 * Checks how SendErrorUtil reports an error, depending on the request path. For a path like
 * /api/public/x, it writes the status and the message as the body without calling sendError. For
 * other paths, it goes through the container's sendError, which records the message and leaves the
 * body empty.
 */
package com.melvotia.base.infrastructure.security;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SendErrorUtilTest {

    @Test
    void publicPathGetsPlainBodyOtherPathsTheContainersError() throws Exception {
        var plain = new MockHttpServletResponse();
        SendErrorUtil.sendError(new MockHttpServletRequest("GET", "/api/public/x"), plain, 403, "denied");
        assertThat(plain.getStatus()).isEqualTo(403);
        assertThat(plain.getContentAsString()).isEqualTo("denied");
        // A null error message shows that sendError was not called for this path.
        assertThat(plain.getErrorMessage()).isNull();

        var container = new MockHttpServletResponse();
        SendErrorUtil.sendError(new MockHttpServletRequest("GET", "/api/x"), container, 403, "denied");
        assertThat(container.getStatus()).isEqualTo(403);
        // The mock keeps the message from sendError, and the body stays empty.
        assertThat(container.getErrorMessage()).isEqualTo("denied");
        assertThat(container.getContentAsString()).isEmpty();
    }
}
