package com.sellefen.wsstar.notification.service.fault;

/**
 * A WS-BaseNotification fault returned to the requester (unknown dialect, invalid topic
 * expression, topic not supported, unknown registration).
 */
public class WSNotificationFault extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries only the fault text returned to the requester, with no cause.
   */
  public WSNotificationFault( final String message ) {
    super( message );
  }

}
