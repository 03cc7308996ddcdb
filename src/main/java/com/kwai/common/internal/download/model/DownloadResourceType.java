package com.kwai.common.internal.download.model;

/**
 * Kind of resource a reported download fetches; its name goes into the report as resource_type.
 */
public enum DownloadResourceType {
    /**
     * The game's code or script bundle.
     */
    SCRIPT,
    /**
     * Art, sound and other game assets.
     */
    ASSET,
    /**
     * An update package.
     */
    PATCH,
    /**
     * A video.
     */
    VIDEO,
    OTHER
}
