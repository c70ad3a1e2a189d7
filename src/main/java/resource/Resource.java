package resource;

import app.config.ObjectTag;

/**
 * A named engine resource, registered in the ResourceModule under its tag value.
 */
public class Resource extends ObjectTag {
}
