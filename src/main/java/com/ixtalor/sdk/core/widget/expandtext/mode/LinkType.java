/*
 * Enumerates three link kinds: link, mention and self.
 */
package com.ixtalor.sdk.core.widget.expandtext.mode;

public enum LinkType {
    LINK_TYPE, MENTION_TYPE, SELF;
}
