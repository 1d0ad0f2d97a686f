/*
 * STAND-IN: the actions of the stub company server (see StubServer).
 */
package stub;

/**
 * The stub server's actions, one method each, registered by StubServer's constructor:
 * <pre>
 * &#64;StubServer.Action("most.mostlogin")
 * String mostlogin(Map&lt;String, String&gt; form, Map&lt;String, byte[]&gt; files) {
 *     ... read form, change server's state, return the reply text (JSON) ...
 * }
 * </pre>
 * The request and reply fields of each action are in shared/map (core.md 3.5, pup.md 4, pod.md 4,
 * rest.md 4). The label printer's handler is set with server.setPrintHandler(...) instead.
 */
class Actions {

	final StubServer server;

	Actions(StubServer server) {
		this.server = server;
	}
}
