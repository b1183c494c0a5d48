package com.sellefen.wsstar.notification.definition.utils;

/**
 * Signals a WS-Notification request or document that cannot be handled.
 */
public class WSNotificationException extends Exception {

  private static final long serialVersionUID = 1L;

  public WSNotificationException( final String message ) {
    super( message );
  }

  /**
   * Keeps the underlying parse or transform failure as the cause.
   */
  public WSNotificationException( final String message, final Throwable cause ) {
    super( message, cause );
  }

}
