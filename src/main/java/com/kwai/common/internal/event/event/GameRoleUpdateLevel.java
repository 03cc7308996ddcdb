package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: a role's level changed (posted by reportExtraData with a role level).
 */
public interface GameRoleUpdateLevel {
    @KwaiEventMethod
    void roleLevelUpdate(int level);
}
