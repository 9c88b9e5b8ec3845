/*
 * Holds the access scope of an API-key token: for environments, configuration groups and labels,
 * either an all-flag or an explicit list. Empty lists are left out of the JSON.
 */
package com.melvotia.base.infrastructure.security.auth.jwt.payload.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ApiKeyAccessJwtPayload {
    /**
     * Builder.Default makes builder-made instances keep these initializers, so the lists start
     * empty rather than null.
     */
    @Builder.Default
    private boolean allEnvironments = false;
    @Builder.Default
    @JsonProperty("environments")
    private List<ApiKeyEnvironmentJwtPayload> environments = new LinkedList<>();
    @Builder.Default
    private boolean allConfigurationGroups = false;
    @Builder.Default
    @JsonProperty("configuration-groups")
    private List<ApiKeyConfigurationGroupJwtPayload> configurationGroups = new LinkedList<>();
    @Builder.Default
    private boolean allLabels = false;
    @Builder.Default
    @JsonProperty("labels")
    private List<ApiKeyLabelJwtPayload> labels = new LinkedList<>();


}
