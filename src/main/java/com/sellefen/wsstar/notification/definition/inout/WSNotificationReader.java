/*
 * Turns a namespace-aware W3C DOM holding a wstop:TopicNamespace into a TopicNamespaceType. The
 * DOM is converted to JDOM and its root is checked, then wstop:Topic elements are read recursively
 * into a tree that keeps document order among siblings.
 */
package com.sellefen.wsstar.notification.definition.inout;

import com.sellefen.wsstar.notification.definition.topics.api.TopicNamespaceType;
import com.sellefen.wsstar.notification.definition.topics.api.TopicNamespaceType.Topic;
import com.sellefen.wsstar.notification.definition.utils.WSNotificationException;
import com.sellefen.wsstar.notification.service.topic.WstopTopicManager;

import java.util.List;

import org.jdom.Element;
import org.jdom.input.DOMBuilder;

/**
 * Reads WS-Topics documents into definition objects.
 */
public final class WSNotificationReader {

  private static final WSNotificationReader INSTANCE = new WSNotificationReader();

  private WSNotificationReader() {
  }

  public static WSNotificationReader getInstance() {
    return INSTANCE;
  }

  /**
   * Reads a wstop:TopicNamespace document; a topic is supported when it carries the project's
   * supported="true" attribute.
   */
  public TopicNamespaceType readTopicNamespaceType( final org.w3c.dom.Document document ) throws WSNotificationException {
    final Element root = new DOMBuilder().build( document ).getRootElement();
    // Both the local name and the namespace must match; any other root, such as a topic set
    // document, is refused.
    if ( !"TopicNamespace".equals( root.getName() ) || !WstopTopicManager.WSTOP.equals( root.getNamespace() ) ) {
      throw new WSNotificationException( "Not a wstop:TopicNamespace document: " + root.getQualifiedName() );
    }
    final TopicNamespaceType topicNamespace = new TopicNamespaceType( root.getAttributeValue( "targetNamespace" ) );
    readTopics( root, topicNamespace.getTopics() );
    return topicNamespace;
  }

  private void readTopics( final Element parent, final List<Topic> topics ) {
    for ( Object child : parent.getChildren( "Topic", WstopTopicManager.WSTOP ) ) {
      final Element element = (Element) child;
      final Topic topic = new Topic( element.getAttributeValue( "name" ),
        "true".equals( element.getAttributeValue( "supported", WstopTopicManager.NOTIFICATION_NS ) ) );
      // Reads only this element's direct wstop:Topic children into the new topic's own list, so
      // nesting in the file becomes nesting in the tree.
      readTopics( element, topic.getTopics() );
      topics.add( topic );
    }
  }

}
