/*
 * Interface with no methods, used as the handler type that DiscoveryControl takes at construction.
 */
package jp.belviren.ministationair2.discovery;

public interface DiscoveryControlInterface {
}
