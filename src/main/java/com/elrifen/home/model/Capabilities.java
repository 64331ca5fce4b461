package com.elrifen.home.model;

import java.io.Serializable;

/**
 * Base of a device model's ability set, parsed from the cloud's "ability" JSON.
 */
public class Capabilities implements Serializable {
    private static final long serialVersionUID = -1034937614930526012L;
}
