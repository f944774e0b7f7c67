/*
 * Empty marker interface that TargetTracker implements.
 */
package com.syvavo.ads.tracking.model;

public interface ITargetTracker {
}
