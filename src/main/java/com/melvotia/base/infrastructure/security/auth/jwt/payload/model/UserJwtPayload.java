/*
 * Token payload for a signed-in user, which adds name, id, refresh count and role claims to the
 * shared ones. Its constructor passes "user" as the discriminator, which matches the base class's
 * subtype name.
 */
package com.melvotia.base.infrastructure.security.auth.jwt.payload.model;

import com.melvotia.server.base.domain.user.UserId;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@JsonPropertyOrder({ "type", "issuer", "issuedAt", "expirationTime", "subject", "firstname", "lastname", "userId", "roles" })
public class UserJwtPayload extends MelvoTiaJwtPayload {

	@JsonProperty("firstname")
	private String firstName;

	@JsonProperty("lastname")
	private String lastName;

	@JsonProperty("userId")
	private UserId userId;

	// Boxed, so an absent claim stays null rather than 0. It is not listed in JsonPropertyOrder,
	// so Jackson writes it after the listed properties.
	@JsonProperty("refreshCounter")
	private Integer refreshCounter;

	@JsonProperty("roles")
	private String[] roles;

	@Builder
	public UserJwtPayload(String issuer, long issuedAt, long expirationTime, String subject, String firstName, String lastName, UserId userId, Integer refreshCounter, String[] roles) {
		super("user", issuer, issuedAt, expirationTime, subject);
		this.firstName = firstName;
		this.lastName = lastName;
		this.userId = userId;
		this.refreshCounter = refreshCounter;
		this.roles = roles;
	}

}
