/*
 * Seven priority levels: three UI tiers, DEFAULT, then three background tiers.
 */
package com.ixtalor.sdk.core.task;

/**
 * 优先级设定
 */
public enum Priority {
    UI_TOP, UI_NORMAL, UI_LOW, DEFAULT, BG_TOP, BG_NORMAL, BG_LOW;
}
