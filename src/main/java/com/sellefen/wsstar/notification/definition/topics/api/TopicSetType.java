package com.sellefen.wsstar.notification.definition.topics.api;

import java.util.List;

import org.jdom.Element;

/**
 * A WS-Topics topic set: its root topic elements.
 */
public class TopicSetType {

  private final List<Element> topics;

  public TopicSetType( final List<Element> topics ) {
    // The given list itself is kept, not a copy, so later changes to it show here.
    this.topics = topics;
  }

  public List<Element> getTopics() {
    return topics;
  }

}
