/*
 * Claims shared by every token payload, mapped to the standard JWT names iss, iat, exp and sub. On
 * deserialization Jackson reads the "type" property to choose the concrete subclass, and each
 * subclass constructor shown here sets that value itself.
 */
package com.melvotia.base.infrastructure.security.auth.jwt.payload.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * EXISTING_PROPERTY writes the type field's own value instead of adding a separate one, and
 * visible=true also stores the discriminator it reads into that field.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY,
	  property = "type", visible = true)
@JsonSubTypes({
	@JsonSubTypes.Type(value = ApiKeyJwtPayload.class, name = "api-key"),
	@JsonSubTypes.Type(value = UserJwtPayload.class, name = "user"),
	@JsonSubTypes.Type(value = AuthoritiesJwtPayload.class, name = "authorities"),
})
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public abstract class MelvoTiaJwtPayload {

	@JsonProperty("type")
	private String type;

	@JsonProperty(value = "iss")
	private String issuer;

	// These are primitive longs, so a missing iat or exp claim deserializes as 0.
	@JsonProperty(value = "iat")
	private long issuedAt;

	@JsonProperty(value = "exp")
	private long expirationTime;

	@JsonProperty(value = "sub")
	private String subject;

}
