/*
 * Hands out one shared factory whose create method builds a new topic expression on each call,
 * with no dialect, no content and no namespace bindings.
 */
package com.sellefen.wsstar.notification.definition;

import com.sellefen.wsstar.notification.definition.basenotification.api.TopicExpressionType;

/**
 * Creates the WS-Notification definition objects.
 */
public final class WSNotificationFactory {

  private static final WSNotificationFactory INSTANCE = new WSNotificationFactory();

  private WSNotificationFactory() {
  }

  public static WSNotificationFactory getInstance() {
    return INSTANCE;
  }

  public TopicExpressionType createTopicExpressionType() {
    return new TopicExpressionType();
  }

}
