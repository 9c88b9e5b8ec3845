/*
 * Writes an HTTP error for the current request, choosing by request path between a plain status
 * plus message body and the servlet container's own sendError handling.
 */
package com.melvotia.base.infrastructure.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SendErrorUtil {

  public static void sendError(
      HttpServletRequest servletRequest,
      HttpServletResponse response,
      int statusCode,
      String message)
      throws IOException {
    String requestURI = servletRequest.getRequestURI();
    // Each test is a substring match anywhere in the URI, so "/api/public/x" matches; "/external"
    // has no trailing slash, so "/externals" matches as well.
    if (requestURI.contains("/internal/")
        || requestURI.contains("/public/")
        || requestURI.contains("/external")
        || requestURI.contains(".well-known")) {
      // These endpoints get the plain message instead of the container's error page
      response.setStatus(statusCode);
      response.getWriter().write(message);
    } else {
      // sendError commits the response and hands it to the container's error handling, so nothing
      // should be written to it after this call.
      response.sendError(statusCode, message);
    }
  }
}
