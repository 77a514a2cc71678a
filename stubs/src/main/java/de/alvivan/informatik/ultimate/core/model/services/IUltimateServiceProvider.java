// Stand-in for the host framework's service provider interface: its callers use no member.
package de.alvivan.informatik.ultimate.core.model.services;

/**
 * The services the host hands to a plugin.
 */
public interface IUltimateServiceProvider {
}
