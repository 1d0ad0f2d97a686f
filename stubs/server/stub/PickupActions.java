/*
 * STAND-IN: actions of the stub company server (see StubServer).
 */
package stub;

import java.util.Map;

class PickupActions {

	final StubServer server;

	PickupActions(StubServer server) {
		this.server = server;
	}
}
