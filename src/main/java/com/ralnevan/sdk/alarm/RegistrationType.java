package com.ralnevan.sdk.alarm;

/**
 * The kinds of registration a queued registration task carries in its
 * REGISTRATION_TYPE extra.
 */
public enum RegistrationType {
    /**
     * The only kind: registration with C2DM.
     */
    C2DM_REGISTRATION
}
