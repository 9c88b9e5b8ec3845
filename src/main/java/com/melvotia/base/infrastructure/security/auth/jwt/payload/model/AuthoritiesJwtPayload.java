/*
 * JWT payload that carries only a subject's authority strings. Its builder constructor fixes the
 * type discriminator to "authorities", so a token built here maps back to this subclass through
 * the base class's Jackson subtype mapping.
 */
package com.melvotia.base.infrastructure.security.auth.jwt.payload.model;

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
@JsonPropertyOrder({ "type", "issuer", "issuedAt", "expirationTime", "subject", "authorities" })
public class AuthoritiesJwtPayload extends MelvoTiaJwtPayload {

	// Serialized under its field name, because no JsonProperty rename is given.
	private String[] authorities;


	@Builder
	public AuthoritiesJwtPayload(String issuer, long issuedAt, long expirationTime, String subject, String[] authorities) {
		super("authorities", issuer, issuedAt, expirationTime, subject);
		this.authorities = authorities;
	}

}
