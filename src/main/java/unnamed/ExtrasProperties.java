package unnamed;

import java.util.Properties;

/**
 * Provisioning extras, stored in properties format.
 */
public final class ExtrasProperties extends Properties {
}
