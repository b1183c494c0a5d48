/*
 * Exception reporting that the TopicManager was not set on a named instance, so a named method
 * cannot be called.
 */
package com.sellefen.wsstar.notification.service.util;

import com.sellefen.wsstar.notification.definition.utils.WSNotificationException;

public class WSNotificationTopicManagerBadUsageException extends WSNotificationException {

  private static final long serialVersionUID = 1L;

  /**
   * Arguments are inserted verbatim into a two-line message; a null one appears as "null".
   */
  public WSNotificationTopicManagerBadUsageException( final String thisClassName, final String methodName ) {
    super( new StringBuilder()
      .append( "The TopicManager component have not been set for the current \"" )
      .append( thisClassName )
      .append( "\" instance.\n" )
      .append( "So the " )
      .append( methodName )
      .append( " method cannot be call." ).toString() );
  }
  
}
