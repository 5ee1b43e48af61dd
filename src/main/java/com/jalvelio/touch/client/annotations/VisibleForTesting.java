package com.jalvelio.touch.client.annotations;

/**
 *  Annotation used to mark visible methods that should be private,
 *  but are made visible for unit tests.
 */
public @interface VisibleForTesting {
}
