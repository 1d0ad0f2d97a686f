/*
 * STAND-IN: actions of the stub company server (see StubServer).
 */
package stub;

import java.util.Map;

class SyncActions {

	final StubServer server;

	SyncActions(StubServer server) {
		this.server = server;
	}
}
