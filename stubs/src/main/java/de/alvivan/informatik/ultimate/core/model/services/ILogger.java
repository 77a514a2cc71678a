// Stand-in for the host framework's logger interface: only the members its callers use.
package de.alvivan.informatik.ultimate.core.model.services;

/**
 * The logger the host hands to a plugin.
 */
public interface ILogger {

	void error(String msg);
}
