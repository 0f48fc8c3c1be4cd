// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest: the pending
// request handed to a rationale, which the app continues.
package permissions.dispatcher;

public interface PermissionRequest {

    /** Asks the system for the permissions again. */
    void proceed();
}
